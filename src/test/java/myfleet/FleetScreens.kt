package myfleet

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.ModuleListAdapter
import app.fleet2.MenuItem2
import app.profile.UserProfile
import com.google.gson.Gson
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.splash.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.follow
import standin.idleUntil
import standin.logIn
import standin.startLoginHost
import stubs.server.FleetServer
import java.nio.file.Files
import standin.selectStandIn

/**
 * My fleet's back end as the program wires it (its own Koin, services and repositories), with the stand-in (on the
 * login host's port, which the program's Retrofit keeps) selected as the user's server on the program's session; the
 * stand-in answers [calls] and holds [records].
 */
class FleetBackend(calls: String, records: String) {
    val server: FleetServer = startLoginHost(Files.createTempFile("fleet", ".json").also {
        Files.writeString(it, """{"server":{"url":null},"users":[{"login":"d@example.test","password":"p","userCode":"UC-9",
            "userInfo":{"UserId":9}}],"calls":{$calls},"records":{$records}}""")
    }.toString())

    init {
        selectStandIn(server, "UC-9").setUserProfile(Gson().fromJson("{}", UserProfile::class.java))
    }

    fun stop() = server.stop()

    /** Runs the main looper (its clock too) until [done] holds (the calls run on io threads). */
    fun await(done: () -> Boolean) {
        idleUntil(10) { done().takeIf { it } }
    }

    fun sent(method: String) = server.requests().single { it.contains(".asmx/$method ") }
}

fun fleetBackend(calls: String, records: String = "") = FleetBackend(calls, records)

/**
 * From the program's start as a user goes (the stand-in on the login host): the splash, a password login, then the
 * main menu's tile of [module]; the screen it opens.
 */
fun fromMainMenu(module: MenuItem2): Activity {
    val menu = logIn(follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get()), "driver@example.test", "secret1")
    val grid = menu.findViewById<RecyclerView>(ViewIds.mainMenuRecyclerView)
    val at = idleUntil { (grid.adapter as? ModuleListAdapter)?.moduleItems?.indexOfFirst { it.moduleType == module }?.takeIf { it >= 0 } }
    grid.scrollToPosition(at)
    idleUntil { grid.findViewHolderForAdapterPosition(at) }.itemView.findViewById<View>(ViewIds.icon_container).performClick()
    return follow(menu)
}

/** The intent that [open] starts from a screen of the module (a fragment, as the module's screens are). */
fun openedFrom(open: (FragmentActivity, Fragment) -> Unit): Intent {
    val host = Fragment()
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(host, "screen").commitNow()
    open(activity, host)
    return shadowOf(activity).nextStartedActivityForResult.intent
}
