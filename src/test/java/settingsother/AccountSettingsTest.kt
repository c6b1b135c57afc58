/*
 * Drives the account settings screen, reached from Settings, against a local server and checks its
 * dialogs, requests and endings. account() starts Settings, keeps the server for tearDown, taps
 * the account row and returns the settings activity together with the account fragment. Its
 * optional edit rewrites the server's seed text first, so one test can clear the e-mail and
 * another can add a terms URL. Dialogs are read through ShadowAlertDialog's latest dialog. press
 * idles the main looper after each button, so the next dialog or request is in place before the
 * test looks at it.
 */
package settingsother

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.access.UserAccess
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.authentication.login.LoginActivity
import com.tortevio.unified.mvvm.other.termsandconditions.TermsAndConditionsActivity
import com.tortevio.unified.mvvm.settings.accountsettings.accountsettingslist.AccountSettingsListFragment
import com.tortevio.unified.mvvm.settings.settings.SettingsFragment
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.follow
import standin.idleUntil
import standin.tap
import stubs.server.FleetServer
import terms.TermsLauncher
import terms.TermsType
import standin.texts

/** From the start: Settings → the account row → the account screen, as the driver uses it. */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {
    /**
     * Set by account(). It stays null if a test fails before that, so tearDown uses a safe call.
     */
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    /**
     * edit receives the seed text and returns the text the server uses. The default keeps it
     * unchanged.
     */
    private fun account(edit: (String) -> String = { it }): Pair<FragmentActivity, AccountSettingsListFragment> {
        val (standIn, settings, screen) = settingsFromStart(edit = edit)
        server = standIn
        // The account row is labelled with the user's name in the Settings list.
        tapRow(screen.requireView().findViewById(ViewIds.detailsRecyclerView), "Dana Driver")
        // shown() yields the account fragment, whose type is inferred from the declared pair.
        return settings to settings.shown()
    }

    private fun list(account: AccountSettingsListFragment) = account.requireView().findViewById<RecyclerView>(ViewIds.detailsRecyclerView)

    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // Idles the main looper, so that the dismissal and anything posted by the click run before
        // the next check.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search for the first EditText in a view tree. Returns null if there is none.
     */
    private fun editText(view: View): EditText? =
        view as? EditText ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    @Test
    fun changePasswordChecksTheFormThenSendsTheNewPassword() {
        val (settings, account) = account()
        tapRow(list(account), "Change password")
        var form = ShadowAlertDialog.getLatestAlertDialog()
        form.findViewById<EditText>(ViewIds.oldPasswordInput).setText("secret1")
        form.findViewById<EditText>(ViewIds.newPasswordInput).setText("secret2")
        form.findViewById<EditText>(ViewIds.repeatNewPasswordInput).setText("secret3")
        // The repeated password differs from the new one, so this submit must be refused.
        press(form, DialogInterface.BUTTON_POSITIVE)

        // Repeated password differs: an error, then the form again with what was typed.
        val error = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("The new passwords do not match", shadowOf(error).message.toString())
        // The neutral button closes the error and brings the form back.
        press(error, DialogInterface.BUTTON_NEUTRAL)
        form = ShadowAlertDialog.getLatestAlertDialog()
        // The reopened form keeps the new password that was typed.
        assertEquals("secret2", form.findViewById<EditText>(ViewIds.newPasswordInput).text.toString())
        form.findViewById<EditText>(ViewIds.repeatNewPasswordInput).setText("secret2")
        press(form, DialogInterface.BUTTON_POSITIVE)

        // The sheet that follows must show the success text.
        assertTrue("Your password has been changed" in answerSheet(settings, ViewIds.positiveButton))
        // The old password must go as currentPassword, and the confirmed one as newPassword.
        assertTrue(server!!.requests().any { it.contains("Authentication.asmx/UpdatePassword") &&
            it.contains("\"currentPassword\":\"secret1\"") && it.contains("\"newPassword\":\"secret2\"") })
    }

    @Test
    fun emailIsCheckedThenSavedAndShown() {
        // The seed's e-mail is null, so the row shows "Tap to set".
        val (settings, account) = account { it.replaceFirst("\"Email\": \"driver@example.test\"", "\"Email\": null") }
        assertTrue("Tap to set" in tapRow(list(account), "E-mail"))
        // An address without an @ must be refused, and the next sheet shows the error.
        answerSheet(settings, ViewIds.positiveButton, "dana-at-example")
        assertTrue("The e-mail address is not valid" in answerSheet(settings, ViewIds.positiveButton))
        answerSheet(settings, ViewIds.positiveButton, "dana@example.test")

        idleUntil { server!!.requests().firstOrNull { it.contains("User.asmx/SetUserEmail") && it.contains("dana@example.test") } }
        // The row must show the saved address.
        idleUntil { rows(list(account)).firstOrNull { "dana@example.test" in texts(it) } }
        // Exactly one SetUserEmail request, so the invalid address never reached the server.
        assertEquals(1, server!!.requests().count { it.contains("SetUserEmail") })
    }

    @Test
    fun deleteAccountNeedsTheConfirmationCodeThenEndsOnTheLoginScreen() {
        val (settings, account) = account()
        tapRow(list(account), "Delete account")
        // Confirms the first sheet, after which the dialog for the typed code follows.
        answerSheet(settings, ViewIds.positiveButton)
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Type DELETE to delete your account", shadowOf(dialog).message.toString())
        // Lowercase "delete" must be refused, while "DELETE" below is accepted, so case matters.
        editText(dialog.window!!.decorView)!!.setText("delete")
        press(dialog, DialogInterface.BUTTON_POSITIVE)
        val error = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("The confirmation code is not correct", shadowOf(error).message.toString())
        press(error, DialogInterface.BUTTON_NEUTRAL)
        // No DeleteUser request may be made for a wrong code.
        assertTrue(server!!.requests().none { it.contains("DeleteUser") })

        // The flow starts again from the row.
        tapRow(list(account), "Delete account")
        answerSheet(settings, ViewIds.positiveButton)
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        editText(dialog.window!!.decorView)!!.setText("DELETE")
        press(dialog, DialogInterface.BUTTON_POSITIVE)
        idleUntil { server!!.requests().firstOrNull { it.contains("User.asmx/DeleteUser") } }
        // Deleted: the account screen closes onto Settings, whose reload the server refuses; its message logs out.
        idleUntil { settings.supportFragmentManager.fragments.none { it is AccountSettingsListFragment }.takeIf { it } }
        // Settings must be the shown fragment again.
        settings.shown<SettingsFragment>()
        // Waits for the unauthorized message that follows the refused reload and dismisses it. The
        // login screen must follow.
        press(idleUntil { ShadowAlertDialog.getLatestAlertDialog()
            ?.takeIf { it.isShowing && shadowOf(it).message.toString() == "User not authorized." } }, DialogInterface.BUTTON_NEUTRAL)
        assertTrue(follow(settings, 30) is LoginActivity)
    }

    @Test
    fun withdrawingApprovalOnTheTermsScreenSendsItAndEndsOnTheLoginScreen() {
        val (settings, account) = account {
            // Adds a GetEulaWebUrl answer to the seed's calls, so the terms screen has a URL to
            // load.
            it.replaceFirst("\"calls\": {", "\"calls\": {\"User.asmx/GetEulaWebUrl\": \"https://fleet.example/eula.html\",")
        }
        tapRow(list(account), "Processing of personal data")
        // Confirms the prompt, which opens the terms screen.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE)
        val terms = follow(settings)
        assertTrue(terms.javaClass.name, terms is TermsAndConditionsActivity)
        val page = terms.findViewById<WebView>(R.id.terms_and_conditions_web_view_id)
        // The WebView must load exactly the URL that the server returned.
        assertEquals("https://fleet.example/eula.html", idleUntil { shadowOf(page).lastLoadedUrl })
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl) // the page has loaded

        // Withdrawing is offered on the terms page. Confirming it must send approves false and end
        // on the login screen.
        tap(terms, "Withdraw approval")
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE)
        assertTrue(follow(terms, 30) is LoginActivity)
        assertTrue(server!!.requests().any { it.contains("User.asmx/UserApprovesEula") && it.contains("\"approves\":false") })
    }

    @Test
    fun withdrawingApprovalOpensTheTermsAndLogOutEndsTheSession() {
        val (settings, account) = account()
        tapRow(list(account), "Processing of personal data")
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE)
        // This time the terms intent is only read, not followed. Its type must be undoApprove.
        val terms = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals(TermsAndConditionsActivity::class.java.name, terms.component!!.className)
        assertEquals(TermsType.undoApprove, TermsLauncher.parseTermsType(terms))

        // The account screen's action button must read "Log out".
        val logout = account.requireView().findViewById<Button>(ViewIds.actionButton)
        assertEquals("Log out", logout.text.toString())
        logout.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet that follows must warn that the user will be logged out.
        assertTrue(answerSheet(settings, ViewIds.positiveButton).any { it.startsWith("You will be logged out") })

        // The started activities so far hold the terms screen too; the logout ends on the login screen.
        idleUntil { generateSequence { shadowOf(settings.application).nextStartedActivity }
            .firstOrNull { it.component!!.className == LoginActivity::class.java.name } }
        // The server must have received LogOut.
        assertTrue(server!!.requests().any { it.contains("Authentication.asmx/LogOut") })
        // After the logout, the session held by UserAccess must be cleared.
        assertNull(KoinJavaComponent.get<UserAccess>(UserAccess::class.java).userSession)
    }
}
