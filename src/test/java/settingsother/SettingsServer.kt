package settingsother

import standin.startLoginHost
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import standin.idleUntil
import stubs.server.FleetServer
import java.nio.file.Files
import standin.selectStandIn

/**
 * The stand-in server answering [calls] (`"User.asmx/<Method>": <d>`) and the program's session with it selected as
 * the user's server, so that the program's own services call it; [definitions] are what a test must still set.
 */
class SettingsServer(calls: String, definitions: Module = module { }) {
    val server: FleetServer

    init {
        val data = Files.createTempFile("settings", ".json")
        Files.writeString(data, """{"server":{"url":null},"users":[{"login":"s@example.test","password":"p",
            "userCode":"UC-9","userInfo":{"UserId":9}}],"calls":{$calls},"records":{}}""")
        server = startLoginHost(data.toString())
        selectStandIn(server, "UC-9")
        loadKoinModules(definitions)
    }

    fun stop() {
        server.stop()
        stopKoin()
    }

    /** Runs the main looper until [done] holds (the calls run on io threads). */
    fun await(done: () -> Boolean) {
        idleUntil(10) { done().takeIf { it } }
    }

    fun sent(call: String) = server.requests().filter { it.contains("$call ") || it.contains("$call?") }
}
