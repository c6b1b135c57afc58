package standin

import androidx.lifecycle.LifecycleDispatcher
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.google.android.gms.internal.maps.zzk
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.firebase.FirebaseApp
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import stubs.keystore.AndroidKeyStoreStandIn
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each test starts the program afresh, as a device does: the manifest's Application (ApplicationObserver) starts
 * Koin through KoinStarter, and Koin allows one start a process, so the Koin of the test before is stopped first;
 * the session's storage needs the device's keystore (its stand-in) from the Application's first line on.
 * The process-wide lifecycle (androidx.startup's initialized components, ProcessLifecycleOwner) and the local
 * broadcasts start as a new process's do, not holding the Application of the test before. Google Maps' marker icon
 * factory, which the maps SDK sets up with a device's first map, is its do-nothing stand-in (Robolectric has no maps).
 */
class KoinPerTest : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        AndroidKeyStoreStandIn.install()
        stopKoin()
        FirebaseApp.clearInstancesForTest()
        fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
        field(AppInitializer::class.java, "sInstance").set(null, null)
        (field(LifecycleDispatcher::class.java, "initialized").get(null) as AtomicBoolean).set(false)
        val owner = ProcessLifecycleOwner.get()
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true, "handler" to null,
            "registry" to LifecycleRegistry(owner)).forEach { (name, value) -> field(owner.javaClass, name).set(owner, value) }
        field(LocalBroadcastManager::class.java, "mInstance").set(null, null)
        BitmapDescriptorFactory.zza(inert(zzk::class.java))
    }
}

/**
 * A device installs the manifest's content providers as it starts the process; Robolectric installs none. This
 * installs androidx.startup's, which starts ProcessLifecycleOwner on the test's Application: its start reaches
 * ApplicationObserver.start, which starts SessionCoordinator (the user data update after a login).
 */
fun installStartupProvider() {
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.tortevio.vallevel.androidx-startup")
}
