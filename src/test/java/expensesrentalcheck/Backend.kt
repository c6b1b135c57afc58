package expensesrentalcheck

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubs.server.FleetServer

/** Runs the main looper until [value] gives something (the calls run on io threads), 30 s at most. */
fun <T> await(value: () -> T?): T {
    val end = System.currentTimeMillis() + 30_000
    while (value() == null && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return value() ?: throw AssertionError("nothing within 30 s")
}

/** The first request the stand-in logged that holds every text. */
fun FleetServer.awaitRequest(vararg texts: String): String =
    await { requests().firstOrNull { r -> texts.all { r.contains(it) } } }
