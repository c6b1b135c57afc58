package tripsjournal

import android.app.Activity
import standin.follow
import standin.idleUntil
import stubs.server.FleetServer
import standin.texts

/** Texts of the views shown in [activity]'s window. */
fun shownTexts(activity: Activity): List<String> = texts(activity.window.decorView)

/** Waits until [activity] shows every one of [texts] (each within a shown text); fails listing what it shows and what [server] was asked. */
fun awaitShown(server: FleetServer, activity: Activity, vararg texts: String) {
    runCatching { idleUntil(30) { shownTexts(activity).takeIf { shown -> texts.all { text -> shown.any { text in it } } } } }.onFailure {
        throw AssertionError("${activity.javaClass.simpleName} shows ${shownTexts(activity).joinToString(" | ")}, not all of ${texts.toList()}; asked ${server.requests()}", it)
    }
}

/** Taps the row of [activity] that shows [text] (its nearest clickable view), then what that opens. */
fun tapRow(activity: Activity, text: String): Activity {
    val row = activity.window.decorView.touchables.filter { row -> texts(row).any { text in it } }.minByOrNull { texts(it).size }
        ?: throw AssertionError("${activity.javaClass.simpleName} has no row of $text: ${shownTexts(activity)}")
    row.performClick()
    return follow(activity)
}
