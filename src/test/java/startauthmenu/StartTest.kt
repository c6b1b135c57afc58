package startauthmenu

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.access.UserAccess
import app.fleet2.MenuItem2
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.authentication.createaccountbyadmin.CreateAccountByAdminActivity
import com.tortevio.unified.mvvm.authentication.login.LoginActivity
import com.tortevio.unified.mvvm.common.quickactionmenu.QuickActionMenuFragment
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity
import com.tortevio.unified.mvvm.settings.settings.SettingsActivity
import com.tortevio.unified.mvvm.splash.SplashActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.follow
import standin.idleUntil
import standin.logIn
import standin.startLoginHost
import stubs.server.FleetServer
import java.io.File

/**
 * The program's start through its Application, against the stand-in on the app's login host: the login screen, its
 * password login, server choice, password reset and activation link, then the main menu, its tiles, badge and quick
 * actions.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    /** The stand-in's data file with [edit] made to it (the first user is driver@example.test). */
    private fun data(edit: (JsonObject) -> Unit): String {
        val json = JsonParser.parseString(File("stubs/server/fleet-data.json").readText()).asJsonObject
        edit(json)
        return File.createTempFile("start-data", ".json").apply { writeText(json.toString()); deleteOnExit() }.path
    }

    private fun driver(json: JsonObject) = json.getAsJsonArray("users")[0].asJsonObject

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun RecyclerView.laidOut() = apply { measure(0, 0); layout(0, 0, 1080, 4000) }

    /** The launcher on a device with no session: the login screen it opens. */
    private fun loginScreen(intent: Intent? = null): Activity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        val next = idleUntil { shadowOf(splash).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
    }

    private fun requests(call: String) = server!!.requests().count { it.contains(call) }

    @Test
    fun coldStartLogsInToTheMainMenuWhoseTilesBadgeAndQuickActionsOpenTheirScreens() {
        server = startLoginHost(data { it.getAsJsonObject("calls").addProperty("User.asmx/GetUnreadNotificationsCount", 3) })

        val menu = logIn(loginScreen(), "driver@example.test", "secret1")
        assertTrue(menu is MainMenuActivity)
        assertEquals(1, requests("Authentication.asmx/Login"))

        // The grid holds the login reply's modules, each under its translated title.
        val grid = menu.findViewById<RecyclerView>(ViewIds.mainMenuRecyclerView)
        val modules = get<UserAccess>(UserAccess::class.java).moduleList
        assertEquals(modules.size, idleUntil { grid.adapter?.itemCount?.takeIf { it == modules.size } })
        grid.laidOut()
        val titles = (0 until modules.size).map { grid.findViewHolderForAdapterPosition(it)!!.itemView.texts() }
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
        val opened = mutableMapOf<MenuItem2, String>()
        modules.forEachIndexed { i, item ->
            if (item.moduleType !in opens) return@forEachIndexed
            grid.findViewHolderForAdapterPosition(i)!!.itemView.clickable().performClick()
            idle()
            opened[item.moduleType] = shadowOf(menu).nextStartedActivity?.component?.shortClassName?.substringAfterLast('.') ?: "-"
        }
        assertEquals(opens, opened)

        // The unread badge shows the server's count; the quick-action menu opens settings and the invite screen.
        val badge = menu.findViewById<TextView>(ViewIds.unreadNotificationsCountText)
        assertEquals("3", idleUntil { badge.text.toString().takeIf { it == "3" } })
        assertEquals(View.VISIBLE, menu.findViewById<View>(ViewIds.unreadNotificationsBadge).visibility)
        for ((title, screen) in listOf("settings_title" to SettingsActivity::class.java, "create_account_invite_user_title" to CreateAccountByAdminActivity::class.java)) {
            menu.findViewById<View>(ViewIds.quickActionMenuButton).performClick()
            idle()
            val sheet = (menu as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<QuickActionMenuFragment>().last()
            val items = sheet.requireView().findViewById<RecyclerView>(ViewIds.menuRecyclerView).laidOut()
            val text = i18n.normalize(title)
            (0 until items.adapter!!.itemCount).map { items.findViewHolderForAdapterPosition(it)!!.itemView }
                .single { text in it.texts() }.clickable().performClick()
            idle()
            assertEquals(screen.name, shadowOf(menu).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun aWrongPasswordIsRefusedWithoutALogin() {
        server = startLoginHost(data {
            driver(it).add("servers", JsonParser.parseString("""[{"Name":"North","Url":"https://localhost"},{"Name":"South","Url":"https://127.0.0.1"}]"""))
        })
        val login = loginScreen()

        // A wrong password finds no server; the login-only look-up finds a password user: refused, no login.
        login.findViewById<Button>(R.id.infobricLoginButton).performClick()
        idle()
        login.findViewById<EditText>(R.id.loginEditText).setText("driver@example.test")
        login.findViewById<EditText>(R.id.passwordEditText).setText("wrong")
        login.findViewById<Button>(R.id.loginButton).performClick()
        idleUntil { requests("CheckServerForPasswordResetEmail").takeIf { it == 1 } }
        idle()
        assertEquals(0, requests("Authentication.asmx/Login "))
    }

    @Test
    fun anActivationLinkLogsInOnItsServerFromTheStart() {
        server = startLoginHost()
        val link = Uri.parse("https://app.example/AccountActivation").buildUpon()
            .appendQueryParameter("authenticationType", "0").appendQueryParameter("email", "driver@example.test")
            .appendQueryParameter("authenticationToken", "ACT-1001").appendQueryParameter("server", server!!.url()).build()

        assertTrue(follow(loginScreen(Intent(Intent.ACTION_VIEW, link)), 30) is MainMenuActivity)
        assertEquals(1, requests("LoginByToken"))
        assertFalse(server!!.requests().any { it.contains("GetUserServers") })
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun View.clickable(): View =
        if (hasOnClickListeners() || this !is android.view.ViewGroup) this
        else (0 until childCount).map { getChildAt(it).clickable() }.firstOrNull { it.hasOnClickListeners() } ?: this
}
