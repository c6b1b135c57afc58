package machinestemp

import standin.idleUntil
import app.access.UserAccess
import app.access.UserAccessImpl
import app.profile.UserProfile
import app.session.Session
import com.google.gson.Gson
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import settingsother.screenModule
import standin.standInService
import standin.standInSession
import standin.startStandIn
import standin.startLoginHost
import org.koin.java.KoinJavaComponent.get
import stubs.server.FleetServer
import java.nio.file.Files
import standin.selectStandIn

/**
 * The part's back end on the program's wiring: the session with the stand-in server as the user's server and the
 * user's profile (its machine is the session owner, [profile] is UserProfile JSON); the server answers [calls]
 * (`"<Service>.asmx/<Method>": <d>`) and holds [records] (`"<Collection>": [...]`). Tests that still bind their
 * screens' classes themselves pass those [definitions] (the Retrofit services through [service]), with
 * settingsother's screenModule and the app's UserAccessImpl under them.
 */
class PartBackend(calls: String, profile: String, records: String = "", definitions: (PartBackend.() -> Module)? = null) {
    val server: FleetServer

    init {
        val data = Files.createTempFile("part", ".json")
        Files.writeString(data, """{"server":{"url":null},"users":[{"login":"d@example.test","password":"p",
            "userCode":"UC-9","userInfo":{"UserId":9}}],"calls":{$calls},"records":{$records}}""")
        val user = Gson().fromJson(profile, UserProfile::class.java)
        if (definitions == null) {
            // The stand-in on the app's login host, selected as the user's server in the program's own session.
            server = startLoginHost(data.toString())
            selectStandIn(server, "UC-9").setUserProfile(user)
        } else {
            server = startStandIn(data)
            loadKoinModules(listOf(screenModule(), module {
                single<Session> { standInSession(get(), server, "UC-9").apply { setUserProfile(user) } }
                single<UserAccess> { UserAccessImpl(get()) }
            }, definitions()))
        }
    }

    /** A Retrofit service of the app on the stand-in. */
    inline fun <reified T> Module.service() = single { standInService(get(), server, T::class.java) }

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
