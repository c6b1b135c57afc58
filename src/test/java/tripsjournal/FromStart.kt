package tripsjournal

import android.app.Activity
import standin.follow
import standin.idleUntil
import stubs.server.FleetServer
import standin.texts

/** Waits until [activity] shows every one of [texts] (each within a shown text); fails listing what it shows and what [server] was asked. */
fun awaitShown(server: FleetServer, activity: Activity, vararg texts: String) {
    runCatching { idleUntil(30) { standin.texts(activity.window.decorView).takeIf { shown -> texts.all { text -> shown.any { text in it } } } } }.onFailure {
        throw AssertionError("${activity.javaClass.simpleName} shows ${standin.texts(activity.window.decorView).joinToString(" | ")}, not all of ${texts.toList()}; asked ${server.requests()}", it)
    }
}

/** Taps the row of [activity] that shows [text] (its nearest clickable view), then what that opens. */
fun tapRow(activity: Activity, text: String): Activity {
    val row = activity.window.decorView.touchables.filter { row -> texts(row).any { text in it } }.minByOrNull { texts(it).size }
        ?: throw AssertionError("${activity.javaClass.simpleName} has no row of $text: ${texts(activity.window.decorView)}")
    row.performClick()
    return follow(activity)
}
