package expensesrentalcheck

import standin.idleUntil
import stubs.server.FleetServer

/** Runs the main looper until [value] gives something (the calls run on io threads), 30 s at most. */
fun <T : Any> await(value: () -> T?): T = idleUntil(30, value)

/** The first request the stand-in logged that holds every text. */
fun FleetServer.awaitRequest(vararg texts: String): String =
    await { requests().firstOrNull { r -> texts.all { r.contains(it) } } }
