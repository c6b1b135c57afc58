package standin

import com.google.firebase.FirebaseApp
import org.koin.core.context.stopKoin
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import stubs.keystore.AndroidKeyStoreStandIn

/**
 * Each test starts the program afresh, as a device does: the manifest's Application (ApplicationObserver) starts
 * Koin through KoinStarter, and Koin allows one start a process, so the Koin of the test before is stopped first;
 * the session's storage needs the device's keystore (its stand-in) from the Application's first line on.
 */
class KoinPerTest : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        AndroidKeyStoreStandIn.install()
        stopKoin()
        FirebaseApp.clearInstancesForTest()
    }
}
