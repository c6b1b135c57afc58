/*
 * Drives the quick-action menu from the main menu after a full login against a FleetServer.
 * quickAction opens the sheet, reads its row titles, taps one and uses follow to get the activity
 * that the tap started. The first test walks from Notifications to the inbox and one message's
 * details. The second archives a message through its swipe row and watches the server's request
 * log. The third repeats the common entries from two module tab screens. Each test keeps its
 * server in the nullable field so tearDown can stop it.
 */
package commonscreens

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MenuItem2
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.quickactionmenu.QuickActionMenuFragment
import com.tortevio.unified.mvvm.other.notifications.notificationdetails.NotificationDetailsActivity
import com.tortevio.unified.mvvm.other.help.HelpActivity
import com.tortevio.unified.mvvm.other.notifications.notificationsoverview.NotificationsOverviewActivity
import com.tortevio.unified.mvvm.settings.settings.SettingsActivity
import com.tortevio.unified.mvvm.expensesmodule.ExpensesTabActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.VehicleControlTabActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import standin.follow
import standin.idleUntil
import standin.startLoginHost
import stubs.server.FleetServer
import standin.mainMenu
import standin.tapTile
import standin.touch

/** The main menu's quick-action button, then the sheet's [title] entry: the sheet's titles, and what the entry opens. */
fun quickAction(menu: Activity, title: String): Pair<List<String>, Activity> {
    // The click adds a QuickActionMenuFragment, and the wait returns the first one once the
    // fragment manager holds it.
    menu.findViewById<View>(ViewIds.quickActionMenuButton).performClick()
    val manager = (menu as FragmentActivity).supportFragmentManager
    val sheet = idleUntil { manager.fragments.filterIsInstance<QuickActionMenuFragment>().firstOrNull() }
    val list = sheet.requireView().findViewById<RecyclerView>(ViewIds.menuRecyclerView)
    // Width is EXACTLY 1080 and height AT_MOST 1920, so the rows that fit are laid out, and only
    // those laid-out children are read as titles.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, 1920)
    val rows = (0 until list.childCount).map { list.getChildAt(it) }
    val titles = rows.map { it.findViewById<TextView>(ViewIds.titleText).text.toString() }
    // If the title is absent, indexOf gives -1 and the indexing throws, failing the caller.
    rows[titles.indexOf(title)].findViewById<View>(ViewIds.itemLayout).performClick()
    val opened = follow(menu)
    // The sheet must have closed by the time the tapped entry's activity has started.
    assertTrue(manager.fragments.none { it is QuickActionMenuFragment })
    // Returns every title read together with the opened activity, so a caller can check both the
    // menu and the destination from one call.
    return titles to opened
}

/**
 * From the start: the main menu's quick-action sheet lists the user's actions and closes on a tap; its Notifications
 * entry opens the inbox, unread messages newest first, and a tapped one opens its details.
 */
@RunWith(RobolectricTestRunner::class)
class QuickActionMenuTest {
    /**
     * Nullable so tearDown also works when a test fails before a server has been stored.
     */
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    @Test
    fun notificationsEntryOpensTheUsersInboxAndATappedMessage() {
        server = startLoginHost()
        val menu = mainMenu()

        val (titles, inbox) = quickAction(menu, "Notifications")
        // Only the last three titles are fixed; rows above them depend on the user's actions.
        assertEquals(listOf("Notifications", "Settings", "Support"), titles.takeLast(3))
        assertTrue(inbox is NotificationsOverviewActivity)

        val list = inbox.findViewById<RecyclerView>(ViewIds.notificationsRecyclerView)
        // Each pass measures with 0, 0, which leaves the size unspecified, and lays the list out
        // again, so rows appear once the inbox data has arrived; children without a title view are
        // dropped, and an empty list keeps the wait going.
        val cells = idleUntil {
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(ViewIds.titleText) != null }
                .takeIf { it.isNotEmpty() }
        }
        // The first cell, "Service due", is the one tapped below.
        assertEquals(listOf("Service due", "Tyre change"), cells.map { it.findViewById<TextView>(ViewIds.titleText).text.toString() })

        cells[0].findViewById<View>(ViewIds.contentContainer).performClick()
        val details = follow(inbox)
        assertTrue(details is NotificationDetailsActivity)
        // The details screen must show that message's subject and body.
        assertEquals(listOf("Service due", "Truck 1 is due for service"), listOf(ViewIds.notificationSubject, ViewIds.notificationBody).map {
            details.findViewById<TextView>(it).text.toString() })
    }

    /** Archive, behind an inbox message's swipe, marks it read on the server: no error, and the inbox loads again. */
    @Test
    fun archivedMessageIsMarkedReadWithoutAnError() {
        // also keeps a local non-null reference while storing the server in the field for
        // tearDown.
        val standIn = startLoginHost().also { server = it }
        val inbox = quickAction(mainMenu(), "Notifications").second
        val list = inbox.findViewById<RecyclerView>(ViewIds.notificationsRecyclerView)
        val cell = idleUntil { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
            it.findViewById<TextView>(ViewIds.titleText)?.text?.toString() == "Tyre change" } }
        // Counts inbox loads so far; the match includes a trailing space, so only request paths
        // ending right there are counted.
        val loads = standIn.requests().count { "/GetNotifications " in it }
        // open(false) reveals the buttons behind the row without animation, so the archive button
        // can be touched at once.
        cell.findViewById<SwipeRevealLayout>(ViewIds.swipeLayout).open(false)
        touch(cell.findViewById<Button>(ViewIds.archiveButton))
        // Waits, with 10 passed as the limit, until one more inbox load than before has been
        // requested, which marks the archive's round trip as over and the list as reloaded.
        idleUntil(10) { standIn.requests().takeIf { r -> r.count { "/GetNotifications " in it } > loads } }
        // The archived row must have produced a read request carrying notificationId 1.
        assertTrue(standIn.requests().any { "/SetNotificationAsRead " in it && "\"notificationId\":1" in it })
        // != true also passes when no dialog was ever shown and the latest dialog is null.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog()?.isShowing != true)
    }

    /** Vehicle control's and Expenses' tabs keep the base's menu: its Notifications, Settings and Support open the inbox, the settings and the help. */
    @Test
    fun aModuleTabsCommonEntriesOpenTheirScreens() {
        server = startLoginHost()
        val menu = mainMenu()
        // For each module, the tile opens its tab activity, and quickAction then runs on that tab
        // once per common entry.
        for ((module, tabs) in listOf(MenuItem2.vehicleControl to VehicleControlTabActivity::class, MenuItem2.expenses to ExpensesTabActivity::class)) {
            tapTile(menu, module)
            val tab = follow(menu)
            assertTrue(tabs.isInstance(tab))
            assertEquals(listOf(NotificationsOverviewActivity::class, SettingsActivity::class, HelpActivity::class),
                listOf("Notifications", "Settings", "Support").map { quickAction(tab, it).second::class })
        }
    }
}
