package machinestemp

import standin.idleUntil
import app.profile.UserProfile
import com.google.gson.Gson
import org.koin.core.context.stopKoin
import standin.startLoginHost
import stubs.server.FleetServer
import java.nio.file.Files
import standin.selectStandIn

/**
 * The part's back end on the program's wiring: the session with the stand-in server as the user's server and the
 * user's profile (its machine is the session owner, [profile] is UserProfile JSON); the server answers [calls]
 * (`"<Service>.asmx/<Method>": <d>`) and holds [records] (`"<Collection>": [...]`).
 */
class PartBackend(calls: String, profile: String, records: String = "") {
    val server: FleetServer

    init {
        val data = Files.createTempFile("part", ".json")
        Files.writeString(data, """{"server":{"url":null},"users":[{"login":"d@example.test","password":"p",
            "userCode":"UC-9","userInfo":{"UserId":9}}],"calls":{$calls},"records":{$records}}""")
        val user = Gson().fromJson(profile, UserProfile::class.java)
        // The stand-in on the app's login host, selected as the user's server in the program's own session.
        server = startLoginHost(data.toString())
        selectStandIn(server, "UC-9").setUserProfile(user)
    }

    fun stop() {
        server.stop()
        stopKoin()
    }

    /** Runs the main looper (its clock too) until [done] holds (the calls run on io threads). */
    fun await(done: () -> Boolean) {
        idleUntil(10) { done().takeIf { it } }
    }

    fun sent(method: String) = server.requests().single { it.contains(".asmx/$method ") }
}
