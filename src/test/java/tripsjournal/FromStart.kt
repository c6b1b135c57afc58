package tripsjournal

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.ModuleListAdapter
import app.dashboard.ModuleViewHolder
import app.fleet2.MenuItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.splash.SplashActivity
import org.robolectric.Robolectric
import standin.follow
import standin.idleUntil
import standin.logIn
import standin.startLoginHost
import stubs.server.FleetServer
import machinestemp.texts

/** Texts of the views shown in [activity]'s window. */
fun shownTexts(activity: Activity): List<String> = texts(activity.window.decorView)

/**
 * From the program's start as a user goes: the stand-in on the login host, the splash, a password login as
 * driver@example.test, then the main menu's tile of [module]; what that tile opens, with [server].
 */
fun openFromMainMenu(module: MenuItem2, server: FleetServer = startLoginHost()): Pair<FleetServer, Activity> {
    val menu = logIn(follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get()), "driver@example.test", "secret1")
    val grid = menu.findViewById<RecyclerView>(ViewIds.mainMenuRecyclerView)
    val tiles = grid.adapter as ModuleListAdapter
    val index = idleUntil { tiles.moduleItems.indexOfFirst { it.moduleType == module }.takeIf { it >= 0 } }
    val tile = tiles.onCreateViewHolder(grid, 0) as ModuleViewHolder
    tiles.onBindViewHolder(tile, index)
    tile.container.performClick()
    return server to follow(menu)
}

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
