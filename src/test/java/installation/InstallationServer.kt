package installation

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import app.access.UserAccess
import app.dashboard.ModuleViewHolder
import app.fleet2.MenuItem2
import com.google.gson.JsonParser
import com.tortevio.unified.ViewIds
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import standin.follow
import standin.idleUntil
import standin.logIn
import standin.startLoginHost
import stubs.server.FleetServer
import java.nio.file.Files
import java.nio.file.Paths
import standin.selectStandIn

/**
 * The installation and tools jobs' back end: the stand-in server on the app's login host answering [calls]
 * (`"<Service>.asmx/<Method>": <d>`), selected as the user's server in the program's own session, as a login
 * selects it; everything else is the program's own Koin.
 */
class InstallationServer(calls: String) {
    val server: FleetServer

    init {
        val data = Files.createTempFile("installation", ".json")
        Files.writeString(data, """{"server":{"url":null},"users":[{"login":"i@example.test","password":"p",
            "userCode":"UC-14","userInfo":{"UserId":14}}],"calls":{$calls},"records":{}}""")
        server = startLoginHost(data.toString())
        selectStandIn(server, "UC-14")
    }

    fun stop() = server.stop()

    /** Runs the main looper until [done] holds for the live data's value (the call runs on an io thread). */
    fun <T> await(data: LiveData<T>, done: (T?) -> Boolean = { it != null }): T? {
        until { done(data.value) }
        return data.value
    }

    /** Runs the main looper until [done] holds. */
    fun until(done: () -> Boolean) {
        idleUntil(10) { done().takeIf { it } }
    }

    fun sent(call: String) = server.requests().single { it.contains(".asmx/$call ") }
}

/** The stand-in on the app's login host, answering the shared data file with [calls] added. */
fun startLoginHostWith(calls: String): FleetServer {
    val data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/fleet-data.json"))).asJsonObject
    JsonParser.parseString("{$calls}").asJsonObject.entrySet().forEach { data.getAsJsonObject("calls").add(it.key, it.value) }
    val file = Files.createTempFile("start", ".json")
    Files.writeString(file, data.toString())
    return startLoginHost(file.toString())
}
