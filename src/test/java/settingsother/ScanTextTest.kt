/*
 * Launches the scan-text screen through ScanTextLauncher from a host fragment, with a title and a
 * hint. The started intent is replayed into ScanTextActivity, and the test types padded text and
 * presses proceed. The result must be code 2001 with the trimmed text, read back through
 * ScanTextLauncher, and the activity must be finishing. Koin is stopped after the test.
 */
package settingsother

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.errorhandling.ErrorHandler
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.other.scantext.ScanTextActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import app.di.KoinRegistry
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import permissions.PermissionRequester
import scan.text.ScanTextLauncher

/** The scan-text screen shows the caller's prompt, and typed text goes back to the caller as its result. */
@RunWith(RobolectricTestRunner::class)
class ScanTextTest {

    /**
     * Stops the Koin context after each test so the next one can start its own.
     */
    @After
    fun stopDi() = stopKoin()

    @Test
    fun typedTextIsReturnedToTheCaller() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val from = Fragment()
        host.supportFragmentManager.beginTransaction().add(from, "from").commitNow()
        // The last argument becomes the input's hint, which is checked below.
        ScanTextLauncher.launch(host, from, "Impersonation GUID", "Enter the GUID")
        // The launch is for a result, and the shadow records the intent instead of starting it.
        val started = shadowOf(host).nextStartedActivityForResult

        val scan = Robolectric.buildActivity(ScanTextActivity::class.java, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val input = scan.findViewById<EditText>(ViewIds.manualInput)
        assertEquals("Enter the GUID", input.hint.toString())

        // The surrounding spaces check that the returned text is trimmed.
        input.setText("  7f3c-guid  ")
        scan.findViewById<Button>(ViewIds.proceedButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // 2001 is the same result code the impersonation test passes to Settings.
        assertEquals(2001, shadowOf(scan).resultCode)
        assertEquals("7f3c-guid", ScanTextLauncher.getScannedTextFromIntent(shadowOf(scan).resultIntent))
        assert(scan.isFinishing)
    }
}
