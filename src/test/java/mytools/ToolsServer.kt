package mytools

import standin.idleUntil
import android.app.Application
import standin.startStandIn
import androidx.lifecycle.LiveData
import app.api.tool.ToolApi
import app.api.tool.ToolApiImpl
import app.di.FactoryDefinitionS2
import app.di.FactoryDefinitionT2
import app.di.FactoryDefinitionU2
import app.di.createNoDependencyFactoryFifteen
import app.di.createNoDependencyFactorySix
import app.di.createNoDependencyFactoryTwentyTwo
import app.machines4.MachineSorter
import app.session.Session
import app.users2.UserFilter
import app.users2.UserSorter
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import standin.standInService
import standin.standInSession
import stubs.server.FleetServer
import java.nio.file.Files

/**
 * The tools jobs' back end as the app wires it (session with the user's server, the userCode and reply
 * interceptors, the app's Gson, app.api2.ToolApi behind ToolApiImpl and the part's Koin definitions),
 * against the stand-in server on a free port, answering [calls] (`"Tools.asmx/<Method>": <d>`).
 */
class ToolsServer(calls: String) {
    val server: FleetServer

    init {
        val data = Files.createTempFile("tools", ".json")
        Files.writeString(data, """{"server":{"url":null},"users":[{"login":"t@example.test","password":"p",
            "userCode":"UC-7","userInfo":{"UserId":7}}],"calls":{$calls},"records":{}}""")
        server = startStandIn(data)
        val application = RuntimeEnvironment.getApplication() as Application
        loadKoinModules(listOf(module {
                single<Session> { standInSession(get(), server, "UC-7") }
                single<app.api2.ToolApi> { standInService(get(), server, app.api2.ToolApi::class.java) }
                factory<ToolApi> { ToolApiImpl(get()) }
                factory(definition = FactoryDefinitionS2())
                factory(definition = FactoryDefinitionT2())
                factory(definition = FactoryDefinitionU2())
                factory { createNoDependencyFactoryFifteen(this, it) }
                factory { createNoDependencyFactorySix(this, it) }
                factory { createNoDependencyFactoryTwentyTwo(this, it) }
                factory { UserFilter() }
                factory { UserSorter() }
                factory { MachineSorter() }
            }))
    }

    fun stop() {
        server.stop()
        stopKoin()
    }

    /** Runs the main looper until [done] holds for the live data's value (the call runs on an io thread). */
    fun <T> await(data: LiveData<T>, done: (T?) -> Boolean = { it != null }): T? {
        idleUntil(10) { done(data.value).takeIf { it } }
        return data.value
    }

    fun sent(method: String) = server.requests().single { it.contains("Tools.asmx/$method ") }
}
