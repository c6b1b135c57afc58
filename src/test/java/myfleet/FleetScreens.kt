package myfleet

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.profile.UserProfile
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.idleUntil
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

/** The intent that [open] starts from a screen of the module (a fragment, as the module's screens are). */
fun openedFrom(open: (FragmentActivity, Fragment) -> Unit): Intent {
    val host = Fragment()
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(host, "screen").commitNow()
    open(activity, host)
    return shadowOf(activity).nextStartedActivityForResult.intent
}
