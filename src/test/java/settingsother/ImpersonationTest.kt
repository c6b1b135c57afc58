/*
 * Runs impersonation end to end from the start screen, using settingsFromStart with a login
 * response patched to add Admin-CanImpersonate. The first test goes from Settings to the scan
 * screen, types a user code and hands the result back to Settings. It then waits on the Koin-held
 * ImpersonationManager and checks the outgoing requests, the banner, the restart at the splash
 * screen and the reload. Finally it checks that confirming Stop clears the impersonation. The
 * second test feeds an unknown value straight into the settings fragment's onActivityResult and
 * expects a not-found dialog with nothing impersonated.
 */
package settingsother

import android.content.Intent
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.other.scantext.ScanTextActivity
import com.tortevio.unified.mvvm.splash.SplashActivity
import com.tortevio.vallevel.R
import impersonation.ImpersonationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import scan.text.ScanTextLauncher
import standin.idleUntil
import standin.tap
import stubs.server.FleetServer

/**
 * From the start: a user who may impersonate types another user's GUID on the scan screen that Settings opens; the
 * app impersonates that user (banner, the user code it sends, the start screen again), and Stop brings back its own.
 */
@RunWith(RobolectricTestRunner::class)
class ImpersonationTest {
    /**
     * Kept nullable so tearDown can run even if a test fails before assigning it.
     */
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    @Test
    fun typedGuidImpersonatesThatUserAndStopEndsIt() {
        val (standIn, settings, screen) = settingsFromStart {
            // Puts the permission first in the module list, and replaceFirst only touches the
            // first ModuleDetails array found.
            it.replaceFirst("\"ModuleDetails\": [", "\"ModuleDetails\": [\"Admin-CanImpersonate\", ")
        }
        server = standIn
        val view = screen.requireView()
        // Before impersonating, the start screen shows its content rather than its loader.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_start_screen).visibility)

        tap(settings, "Start impersonation")
        shadowOf(Looper.getMainLooper()).idle()
        // Settings starts the scan screen for a result, and the recorded intent is used to build
        // that activity by hand.
        val request = shadowOf(settings).nextStartedActivityForResult.intent
        val scan = Robolectric.buildActivity(ScanTextActivity::class.java, request).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        scan.findViewById<EditText>(ViewIds.manualInput).setText("UC-1002")
        scan.findViewById<Button>(ViewIds.proceedButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Delivers the scan screen's result to Settings with the same request intent, so its
        // request code matches what Settings asked for.
        shadowOf(settings).receiveResult(request, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)

        val impersonation = KoinJavaComponent.get<ImpersonationManager>(ImpersonationManager::class.java)
        // Impersonation is applied asynchronously, and takeIf yields null while the flag is still
        // false.
        idleUntil { impersonation.isImpersonating.takeIf { it } }
        // The typed code must go out as targetUserCode in a GetUserSystemInfo request.
        assertTrue(standIn.requests().any { it.contains("GetUserSystemInfo") && it.contains("\"targetUserCode\":\"UC-1002\"") })
        val banner = settings.findViewById<TextView>(ViewIds.informationTextView)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("Impersonating sso@example.test", banner.text.toString())
        // The app restarts at the splash screen, and the started activity is read from the
        // application's shadow.
        assertEquals(SplashActivity::class.java.name, shadowOf(settings.application).nextStartedActivity.component!!.className)
        // The reload after the start already goes out as the impersonated user.
        idleUntil { standIn.requests().lastOrNull { it.contains("GetUserSettings") }?.takeIf { it.contains("UC-1002") } }
        // While that reload runs, the start screen shows its loader.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.rl_loader).visibility)

        tap(settings, "Stop impersonation")
        shadowOf(Looper.getMainLooper()).idle()
        // Stop asks for confirmation first, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { (!impersonation.isImpersonating).takeIf { it } }
        assertEquals(View.GONE, banner.visibility)
        // Ending impersonation hides the banner and brings the start screen's content back.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_start_screen).visibility)
    }

    @Test
    fun unknownGuidShowsNotFound() {
        val (standIn, settings, screen) = settingsFromStart {
            it.replaceFirst("\"ModuleDetails\": [", "\"ModuleDetails\": [\"Admin-CanImpersonate\", ")
        }
        server = standIn
        val result = Intent().also { ScanTextLauncher.putScannedText(it, "no-such-guid") }
        // Skips the scan screen by passing 1001 and 2001 as the request and result codes. The text
        // is stored the way ScanTextLauncher stores it.
        screen.onActivityResult(1001, 2001, result)

        // Waits for a dialog that is actually showing, not one merely created.
        val dialog = idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        assertEquals("GUID not found", shadowOf(dialog).message.toString())
        // An unknown value leaves the app unimpersonated and the banner hidden.
        assertTrue(!KoinJavaComponent.get<ImpersonationManager>(ImpersonationManager::class.java).isImpersonating)
        assertTrue(settings.findViewById<TextView>(ViewIds.informationTextView).visibility != View.VISIBLE)
    }
}
