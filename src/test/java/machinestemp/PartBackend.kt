package machinestemp

import standin.idleUntil
import android.app.Application
import app.access.UserAccess
import app.access.UserAccessImpl
import app.profile.UserProfile
import app.session.Session
import com.google.gson.Gson
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import settingsother.screenModule
import standin.standInService
import standin.standInSession
import stubs.server.FleetServer
import java.nio.file.Files

/**
 * The part's back end as the app wires it: the session with the stand-in server as the user's server, the
 * user's profile (its machine is the session owner, [profile] is UserProfile JSON), UserAccessImpl, what
 * every screen injects, and the part's Koin [definitions] (the Retrofit services through [service]); the
 * server answers [calls] (`"<Service>.asmx/<Method>": <d>`) and holds [records] (`"<Collection>": [...]`).
 */
class PartBackend(calls: String, profile: String, records: String = "", definitions: PartBackend.() -> Module) {
    val server: FleetServer

    init {
        System.setProperty("javax.net.ssl.trustStore", "stubs/server/fleet-server.p12")
        System.setProperty("javax.net.ssl.trustStorePassword", FleetServer.STORE_PASSWORD)
        val data = Files.createTempFile("part", ".json")
        Files.writeString(data, """{"server":{"url":null},"users":[{"login":"d@example.test","password":"p",
            "userCode":"UC-9","userInfo":{"UserId":9}}],"calls":{$calls},"records":{$records}}""")
        server = FleetServer.start(data, 0, null)
        val application = RuntimeEnvironment.getApplication() as Application
        // screenModule's UserAccess (a proxy) is overridden by the app's UserAccessImpl below.
        loadKoinModules(listOf(screenModule(), module {
                single<Session> {
                    standInSession(get(), server, "UC-9").apply { setUserProfile(Gson().fromJson(profile, UserProfile::class.java)) }
                }
                single<UserAccess> { UserAccessImpl(get()) }
            }, definitions()))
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
