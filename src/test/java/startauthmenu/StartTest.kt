package startauthmenu

import androidx.recyclerview.widget.RecyclerView
import app.access.UserAccess
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.authentication.login.LoginActivity
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity
import com.tortevio.unified.mvvm.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.follow
import standin.idleUntil
import standin.logIn
import standin.startLoginHost
import stubs.server.FleetServer

/** The program's start through its Application: the login screen, then after a password login the main menu. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    @Test
    fun coldStartShowsTheLoginAndAPasswordLoginOpensTheUsersMainMenu() {
        server = startLoginHost("stubs/server/fleet-data.json", null)

        val login = follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        assertTrue(login is LoginActivity)

        val menu = logIn(login, "driver@example.test", "secret1")
        assertTrue(menu is MainMenuActivity)
        val grid = menu.findViewById<RecyclerView>(ViewIds.mainMenuRecyclerView)
        val modules = get<UserAccess>(UserAccess::class.java).moduleList
        assertTrue(modules.isNotEmpty())
        assertEquals(modules.size, idleUntil { grid.adapter?.itemCount?.takeIf { it == modules.size } })
        assertTrue(server!!.requests().any { it.contains("Authentication.asmx/Login") })
    }
}
