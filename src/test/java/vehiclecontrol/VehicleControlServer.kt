package vehiclecontrol

import androidx.lifecycle.LiveData
import standin.idleUntil
import standin.startLoginHost
import stubs.server.FleetServer
import standin.selectStandIn

/**
 * The vehicle-control jobs' back end as the program wires it (its own Koin, VehicleControlApi behind VehicleApiImpl,
 * the part's repositories), with the stand-in (on the login host's port, which the program's Retrofit keeps) selected
 * as the user's server on the program's session.
 */
class VehicleControlServer(code: String = "UC-1001") {
    val server: FleetServer = startLoginHost()

    init {
        selectStandIn(server, code)
    }

    fun stop() = server.stop()

    /** Runs the main looper until the live data holds a value (the call runs on an io thread). */
    fun <T : Any> await(data: LiveData<T>): T = idleUntil { data.value }

    /** Runs the main looper until [done] holds. */
    fun until(done: () -> Boolean) {
        idleUntil { done().takeIf { it } }
    }

    /** Waits for the stand-in to log a request that holds every given text, and returns it. */
    fun awaitRequest(vararg texts: String): String =
        idleUntil { server.requests().firstOrNull { r -> texts.all { r.contains(it) } } }
}
