/*
 * Drives the app from its login screen to the main menu under Robolectric, with each test first
 * starting a local fleet server whose JSON replies the test may edit. It then checks the flow
 * through the screens and the calls the server logged. The `server` field links each test to
 * `tearDown`: every test assigns it before anything else, and `tearDown` stops it afterwards.
 * Screens are reached through `follow`, `logIn` and `idleUntil`, which wait on the main looper.
 * Assertions count logged requests by substring.
 */
package startauthmenu

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.access.UserAccess
import app.fleet2.MenuItem2
import app.mapping.toTitle
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.authentication.createaccountbyadmin.CreateAccountByAdminActivity
import com.tortevio.unified.mvvm.authentication.login.LoginActivity
import com.tortevio.unified.mvvm.common.quickactionmenu.QuickActionMenuFragment
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity
import com.tortevio.unified.mvvm.settings.settings.SettingsActivity
import com.tortevio.unified.mvvm.splash.SplashActivity
import com.tortevio.unified.mvvm.other.termsandconditions.TermsAndConditionsActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.tortevio.unified.mvvm.authentication.serverslist.ServersListActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.follow
import standin.idleUntil
import standin.logIn
import standin.startLoginHost
import standin.touch
import standin.viewWithText
import stubs.server.FleetServer
import java.io.File

/**
 * The program's start through its Application, against the stand-in on the app's login host: the login screen, its
 * password login, server choice, password reset and activation link, then the main menu, its tiles, badge and quick
 * actions.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Null until a test starts its server; `requests` dereferences it with `!!`, so it may only be
     * called after that assignment.
     */
    private var server: FleetServer? = null

    /**
     * Runs after every test, even a failed one, so no server outlives its test; the safe call
     * skips the stop when a test failed before assigning one.
     */
    @After
    fun tearDown() { server?.stop() }

    /**
     * Counts logged requests whose text contains `call` anywhere, so a shorter name also matches
     * longer call names that begin with it.
     */
    private fun requests(call: String) = server!!.requests().count { it.contains(call) }

    @Test
    fun coldStartLogsInToTheMainMenuWhoseTilesBadgeAndQuickActionsOpenTheirScreens() {
        // The unread count is set to 3 here, and the badge check further down expects exactly "3".
        server = startLoginHost(data { it.getAsJsonObject("calls").addProperty("User.asmx/GetUnreadNotificationsCount", 3) })

        val menu = logIn(loginScreen(), "driver@example.test", "secret1")
        assertTrue(menu is MainMenuActivity)
        // Exactly one password login request; a retry or a second login would make this 2.
        assertEquals(1, requests("Authentication.asmx/Login"))

        // The grid holds the login reply's modules, each under its translated title.
        val grid = menu.findViewById<RecyclerView>(ViewIds.mainMenuRecyclerView)
        val modules = get<UserAccess>(UserAccess::class.java).moduleList
        // `idleUntil` returns the item count only once it equals the module count, so the
        // assertion compares the two after the grid's adapter has filled.
        assertEquals(modules.size, idleUntil { grid.adapter?.itemCount?.takeIf { it == modules.size } })
        // View holders exist only for laid-out positions, so without this layout pass
        // `findViewHolderForAdapterPosition` could return null and the `!!` would throw.
        grid.laidOut()
        val titles = (0 until modules.size).map { grid.findViewHolderForAdapterPosition(it)!!.itemView.texts() }
        // Every tile must show some text, and none may contain an underscore, so a raw key such as
        // "settings_title" fails the check.
        assertTrue(titles.toString(), titles.all { it.isNotEmpty() && it.none { t -> t.contains('_') } })

        // Each tile opens its own module.
        val opens = mapOf(
            MenuItem2.valraLio to "ValraLioTabActivity", MenuItem2.myTrips to "MyTripsTabActivity",
            MenuItem2.myCar to "MyCarTabActivity", MenuItem2.manageJournal to "ManageJournalTabActivity",
            MenuItem2.expenses to "ExpensesTabActivity", MenuItem2.operation to "ZalviFenActivity",
            MenuItem2.rental to "RentalTabActivity", MenuItem2.vehicleControl to "VehicleControlTabActivity",
            MenuItem2.dailyCheck to "DailyCheckTabActivity", MenuItem2.workOrder to "WorkOrderTabActivity",
            MenuItem2.machines to "MachinesTabActivity", MenuItem2.documents to "DocumentsActivity",
            MenuItem2.toolInstallation to "ToolsInstallationTabActivity")
        // Holds the short class name each tile started, or "-" when a click started nothing.
        val opened = mutableMapOf<MenuItem2, String>()
        modules.forEachIndexed { i, item ->
            if (item.moduleType !in opens) return@forEachIndexed
            grid.findViewHolderForAdapterPosition(i)!!.itemView.clickable().performClick()
            idle()
            // `nextStartedActivity` takes the intent off the shadow's queue, so each tile's click
            // is read on its own; the package is cut off, leaving the short class name.
            opened[item.moduleType] = shadowOf(menu).nextStartedActivity?.component?.shortClassName?.substringAfterLast('.') ?: "-"
        }
        assertEquals(opens, opened)

        // The unread badge shows the server's count; the quick-action menu opens settings and the invite screen.
        val badge = menu.findViewById<TextView>(ViewIds.unreadNotificationsCountText)
        // Waits until the badge text equals "3", the count set for GetUnreadNotificationsCount.
        assertEquals("3", idleUntil { badge.text.toString().takeIf { it == "3" } })
        assertEquals(View.VISIBLE, menu.findViewById<View>(ViewIds.unreadNotificationsBadge).visibility)
        // Each title is a resource-style key; after each quick action, the next started intent
        // must name that screen's full class.
        for ((title, screen) in listOf("settings_title" to SettingsActivity::class.java, "create_account_invite_user_title" to CreateAccountByAdminActivity::class.java)) {
            quickAction(menu, title)
            assertEquals(screen.name, shadowOf(menu).nextStartedActivity.component!!.className)
        }

        // The next launch, with the session kept, opens the main menu.
        assertTrue(follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get()) is MainMenuActivity)
    }

    @Test
    fun backOnTheMainMenuOfAKeptSessionLeavesNoSplashBehind() {
        server = startLoginHost()
        logIn(loginScreen(), "driver@example.test", "secret1")
        // Built after the login, so this splash starts with a session already in place.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val menu = follow(splash)
        // Back on the menu must finish the menu and also the splash that led to it.
        menu.onBackPressed()
        assertTrue(menu is MainMenuActivity && menu.isFinishing && splash.isFinishing)
    }

    @Test
    fun aWrongPasswordIsRefusedWithoutALogin() {
        server = startLoginHost(data {
            // Two servers are listed for the driver, so the login cannot settle on a single
            // server.
            driver(it).add("servers", JsonParser.parseString("""[{"Name":"North","Url":"https://localhost"},{"Name":"South","Url":"https://127.0.0.1"}]"""))
        })
        val login = loginScreen()

        // A wrong password finds no server; the login-only look-up finds a password user: refused, no login.
        login.findViewById<Button>(R.id.infobricLoginButton).performClick()
        idle()
        login.findViewById<EditText>(R.id.loginEditText).setText("driver@example.test")
        login.findViewById<EditText>(R.id.passwordEditText).setText("wrong")
        login.findViewById<Button>(R.id.loginButton).performClick()
        // Waits for the password-reset server check to be logged once, then idles so any login
        // that followed would also be logged before the count.
        idleUntil { requests("CheckServerForPasswordResetEmail").takeIf { it == 1 } }
        idle()
        assertEquals(0, requests("Authentication.asmx/Login "))
    }

    @Test
    fun anActivationLinkLogsInOnItsServerFromTheStart() {
        server = startLoginHost()
        // The link carries the e-mail, token and server URL, so no server choice is needed.
        val link = Uri.parse("https://app.example/AccountActivation").buildUpon()
            .appendQueryParameter("authenticationType", "0").appendQueryParameter("email", "driver@example.test")
            .appendQueryParameter("authenticationToken", "ACT-1001").appendQueryParameter("server", server!!.url()).build()

        // `follow` gets 30 here, as it does for the other logins that pass through several steps.
        assertTrue(follow(loginScreen(Intent(Intent.ACTION_VIEW, link)), 30) is MainMenuActivity)
        assertEquals(1, requests("LoginByToken"))
        // The server comes from the link, so the user's server list is never requested.
        assertFalse(server!!.requests().any { it.contains("GetUserServers") })
    }

    @Test
    fun severalServersAreOfferedAndTheChosenOneTakesTheLogin() {
        server = startLoginHost(data {
            // South has no Url, unlike North.
            driver(it).add("servers", JsonParser.parseString("""[{"Name":"North","Url":"https://north.invalid"},{"Name":"South"}]"""))
        })
        val login = loginScreen()

        val list = logIn(login, "driver@example.test", "secret1")
        assertTrue(list is ServersListActivity)
        // Both names must be listed, North before South.
        assertEquals(listOf("North", "South"), list.window.decorView.texts().filter { it == "North" || it == "South" })

        // South (the stand-in) is picked: the list hands it back and the login goes on on it to the main menu.
        touch(viewWithText(list.window.decorView, "South")!!)
        assertTrue(list.isFinishing)
        // Robolectric does not pass a finished activity's result back to its caller, so the test
        // hands the list's result code and intent to the login screen itself.
        shadowOf(login).receiveResult(list.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        assertTrue(follow(login, 30) is MainMenuActivity)
        // One login on the chosen server after the pick, with none before it.
        assertEquals(1, requests("Authentication.asmx/Login"))
    }

    @Test
    fun aPasswordResetIsSentForAKnownLoginOnly() {
        server = startLoginHost()
        val login = loginScreen()
        login.findViewById<Button>(R.id.infobricLoginButton).performClick()
        idle()
        login.findViewById<Button>(R.id.forgotPasswordButton).performClick()
        idle()

        // The unknown login goes first and the known one second; each has to show its own message.
        for ((name, message) in listOf("nobody@example.test" to "auth_reset_password_login_not_found",
                "driver@example.test" to "auth_reset_password_success")) {
            login.findViewById<EditText>(R.id.passwordResetEditText).setText(name)
            login.findViewById<Button>(R.id.passwordResetSubmitButton).performClick()
            val text = i18n.normalize(message)
            // Waits until the shown sheet contains the resolved message text.
            idleUntil { sheet(login)?.takeIf { text in it } }
        }
        // Only the known login leads to a reset-email request, and only one.
        assertEquals(1, server!!.requests().count { it.contains("CreatePasswordResetEmail") && it.contains("driver@example.test") })
    }

    @Test
    fun anAdminInvitesADriverWithLoginFromTheQuickActions() {
        server = startLoginHost(data {
            // The company's id, 10, is what the CreateUser check below looks for.
            it.getAsJsonObject("calls").add("User.asmx/GetUserCompanies", JsonParser.parseString("""[{"CompanyId":10,"Name":"Demo Haulage","Type":2,"ParentId":-1}]"""))
        })
        val menu = logIn(loginScreen(), "driver@example.test", "secret1")
        quickAction(menu, "create_account_invite_user_title")
        val invite = follow(menu)
        assertTrue(invite is CreateAccountByAdminActivity)

        // The company, then the form: e-mail and a module; create.
        val companies = invite.findViewById<RecyclerView>(ViewIds.organizationsRecyclerView)
        idleUntil { companies.adapter?.itemCount?.takeIf { it > 0 } }
        companies.laidOut()
        (0 until companies.adapter!!.itemCount).map { companies.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { "Demo Haulage" in it.texts() }.clickable().performClick()
        idle()
        invite.findViewById<Button>(ViewIds.doneButton).performClick()
        idle()
        val root = invite.window.decorView
        val label = i18n.normalize("create_account_user_email")
        // Looks for the e-mail field by its hint, or else by the label shown on any of its three
        // nearest ancestors.
        val email = idleUntil {
            laidOut(root).filterIsInstance<EditText>().firstOrNull { e ->
                e.hint?.toString() == label || generateSequence(e.parent as? View) { it.parent as? View }.take(3).any { label in it.texts() }
            }
        }
        email.setText("new.driver@example.test")
        // Picks the My trips module by its display title.
        tap(root, MenuItem2.myTrips.toTitle())
        invite.findViewById<Button>(ViewIds.actionButton).performClick()

        // The server receives the new driver's e-mail, company and module.
        val created = idleUntil { server!!.requests().firstOrNull { it.contains("User.asmx/CreateUser") } }
        // The request must carry the new e-mail and "10", the company id from the reply above, as
        // well as "13".
        assertTrue(created, created.contains("new.driver@example.test") && created.contains("10") && created.contains("13"))

        // The "driver created" message names the new driver; its OK closes the invite screen.
        val message = settingsother.answerSheet(invite as FragmentActivity, ViewIds.positiveButton)
        assertTrue(message.toString(), i18n.normalize("create_account_email_user_created_successfully_title") in message &&
            message.any { "new.driver@example.test" in it })
        // The OK closes the invite screen.
        assertTrue(invite.isFinishing)
    }


    @Test
    fun aUserWhoHasNotApprovedTheTermsSeesThemAfterTheLoginAndApprovingOpensTheMainMenu() {
        server = startLoginHost(data {
            // The driver has not approved the EULA yet, so the terms screen must come after the
            // login.
            driver(it).getAsJsonObject("userInfo").addProperty("EulaApproved", false)
            it.getAsJsonObject("calls").addProperty("User.asmx/GetEulaWebUrl", "https://fleet.example/eula.html")
            it.getAsJsonObject("calls").addProperty("User.asmx/GetEulaReadMoreUrl", "https://fleet.example/privacy.html")
        })
        standin.installStartupProvider()
        val terms = logIn(loginScreen(), "driver@example.test", "secret1")
        // The login info is updated once before the terms are shown.
        assertEquals(1, requests("UpdateLoginInfo"))
        assertTrue(terms.javaClass.name, terms is TermsAndConditionsActivity)

        // The stand-in's EULA is shown; consent, OK and the warning's yes approve it, which opens the main menu.
        val page = terms.findViewById<WebView>(R.id.terms_and_conditions_web_view_id)
        assertEquals("https://fleet.example/eula.html", idleUntil { shadowOf(page).lastLoadedUrl })
        terms.findViewById<CheckBox>(R.id.terms_and_conditions_check_box_id).performClick()
        // OK must be enabled once the consent box is ticked.
        terms.findViewById<Button>(R.id.okActionButton).apply { assertTrue(isEnabled) }.performClick()
        // The warning dialog's yes button confirms the approval.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(follow(terms) is MainMenuActivity)
        // The approval is sent with approves set to true.
        assertTrue(server!!.requests().any { it.contains("User.asmx/UserApprovesEula") && it.contains("\"approves\":true") })
    }
}
