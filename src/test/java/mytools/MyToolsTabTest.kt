/*
 * Uses two kinds of host. openList starts one whose GetTools answers with the three tools in
 * tools, while the pick test uses the default data. The list tests wait for three adapter items,
 * then measure and lay out the RecyclerView by hand before reading names. The map test reaches the
 * map fragment's view model through Koin. The filter test passes the filter screen's result back
 * to the tabs activity itself.
 */
package mytools

import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MenuItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mytoolsmodule.MyToolsTabActivity
import com.tortevio.vallevel.R
import standin.openFromMainMenu
import installation.startLoginHostWith
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.koin.androidx.viewmodel.ext.android.getViewModel
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import app.map.overlay.ToolsMapViewModel
import app.tool.Tool
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevio.unified.mvvm.common.machinesmap.MachinesMapFragment
import com.tortevio.unified.mvvm.mytoolsmodule.tooldetails.ToolDetailsActivity
import standin.texts
import standin.idleUntil
import tools.ToolNavigator
import android.widget.CheckBox
import app.toolfilter.ToolFilterDataContainer
import app.toolfilter.ToolFilterNavigator
import app.toolfilter.ToolFilterType
import com.tortevio.unified.mvvm.mytoolsmodule.jaldalor.JaldaLorActivity
import workorder.opened
import standin.tap
import standin.follow
import standin.mainMenu
import standin.startLoginHost
import standin.tapTile
import standin.touch
import app.i18n.normalize
import stubs.server.FleetServer
import workorder.rowOf
import workorder.shows

/**
 * From the start: the main menu's my-tools tile opens the tools module on its list.
 * The list shows GetTools' tools sorted by name, and its search narrows them by category or user;
 * the default data's core drill, no one's, picked and assigned is the user's when My tools opens again, and
 *   given back is no one's again;
 * the map tab shows the operational tools that have a position, and a tapped tool's cell opens its details;
 * the list's filter opens the filter screen on the list's filter, and the filter chosen there narrows the list.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class MyToolsTabTest {
    /**
     * lateinit because each test chooses which host to start; stop runs on whichever was set.
     */
    private lateinit var server: FleetServer
    /**
     * The expected order Axe, drill, Saw places lower-case drill between the others, so the list's
     * sort ignores case. Tool 2 has no Name, yet it is listed as drill.
     */
    private val tools = """"Tools.asmx/GetTools":[
        {"ToolId":1,"Name":"Saw","Description":"Saw","OperationalStatus":"0","Category":{"Key":"c","Name":"Cutting"},
            "Position":{"Latitude":59.91,"Longitude":10.75}},
        {"ToolId":2,"Description":"drill","OperationalStatus":"1","ResponsibleUser":{"Id":5,"Name":"Eva"}},
        {"ToolId":3,"Description":"Axe","OperationalStatus":"0","Category":{"Key":"c","Name":"Cutting"}}]"""

    @After fun stop() = server.stop()

    private fun openList(): Pair<Activity, RecyclerView> {
        server = startLoginHostWith(tools)
        val tabs = openFromMainMenu(MenuItem2.myTools)
        assertTrue(tabs is MyToolsTabActivity)
        val list = tabs.findViewById<RecyclerView>(R.id.mytools_list)
        // Waits until all three tools are in the adapter.
        idleUntil { (list.adapter?.itemCount ?: 0).takeIf { it == 3 } }
        return tabs to list
    }

    private fun names(list: RecyclerView): List<String> {
        // An unspecified measure and a fixed 1080 by 2400 layout make the RecyclerView create
        // child views to read.
        list.measure(0, 0); list.layout(0, 0, 1080, 2400)
        // Children without a nameText view are skipped.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<android.widget.TextView>(ViewIds.nameText)?.text?.toString() }
    }

    @Test
    fun toolsAreListedSortedAndSearched() {
        val (tabs, list) = openList()
        assertEquals(listOf("Axe", "drill", "Saw"), names(list))
        // "EVA" matches tool 2 only through its responsible user in another case. "cut" then
        // matches the two tools whose category is Cutting.
        tabs.findViewById<androidx.appcompat.widget.SearchView>(ViewIds.searchView).setQuery("EVA", false)
        idleUntil { names(list).takeIf { it == listOf("drill") } }
        tabs.findViewById<androidx.appcompat.widget.SearchView>(ViewIds.searchView).setQuery("cut", false)
        idleUntil { names(list).takeIf { it == listOf("Axe", "Saw") } }
    }

    @Test
    fun pickedToolIsTakenAndGivenBack() {
        server = startLoginHost()
        // One menu activity serves every round, so each drill call taps the same tile and follows
        // the next activity started from it.
        val menu = mainMenu()
        /** My tools opened from the menu; the core drill's row, once it shows [status]. */
        fun drill(status: String): Pair<Activity, View> {
            tapTile(menu, MenuItem2.myTools)
            val tabs = follow(menu)
            return tabs to idleUntil { rowOf(shows(tabs, "Core drill")).takeIf { status in texts(it) } }
        }
        /** The core drill picked in the list and [button] touched; the row once it shows [status]. */
        fun pickAnd(button: Int, status: String) {
            // Assigning expects the row to show not_assigned first, and unassigning expects
            // my_tool. Each round therefore starts from the state the previous round left.
            val (tabs, row) = drill(normalize(if (button == R.id.assign_button) "not_assigned" else "my_tool"))
            touch(row.findViewById(ViewIds.optionsLayout))
            // The button is touched only once it is shown with a non-zero width.
            touch(idleUntil { tabs.findViewById<Button>(button).takeIf { it.isShown && it.width > 0 } })
            // The next round reopens My tools from the menu, so the new status has to come back
            // from the server.
            idleUntil { rowOf(shows(tabs, "Core drill")).takeIf { status in texts(it) } }
        }
        pickAnd(R.id.assign_button, normalize("my_tool"))
        pickAnd(R.id.unassign_button, normalize("not_assigned"))
        // This last reopen must show not_assigned, so the give-back has to have reached the
        // server.
        drill(normalize("not_assigned"))
    }

    @Test
    fun toolsWithAPositionAreOnTheMapAndATappedOneOpensItsDetails() {
        val tabs = openList().first as FragmentActivity
        // Setting selectedItemId switches the tab. executePendingTransactions commits the fragment
        // change, so findFragmentById returns the map.
        tabs.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationToolsMap
        tabs.supportFragmentManager.executePendingTransactions()
        val map = tabs.supportFragmentManager.findFragmentById(R.id.containerLayout) as MachinesMapFragment<*>
        // Resolves the view model from the fragment's own scope through Koin.
        val tools = map.getViewModel<ToolsMapViewModel>()
        idleUntil { tools.allItems.takeIf { it.isNotEmpty() } }
        // Only tool 1 has a Position, and it is the single item.
        assertEquals(listOf(1), tools.allItems.map { (it.tag as Tool).toolId })

        // Selecting the item fills the overlay pager, whose cell is then found by its text Saw.
        map.onItemSelected(tools.allItems.single())
        val pager = map.requireView().findViewById<ViewPager>(ViewIds.machinesMapOverlayViewPager)
        val cell = idleUntil { (0 until pager.childCount).map { pager.getChildAt(it) }.firstOrNull { "Saw" in texts(it) } }
        cell.findViewById<View>(ViewIds.contentLayout).performClick()
        // Waits until the cell's click has started an activity.
        val opened = idleUntil { shadowOf(tabs).nextStartedActivity }
        assertEquals(ToolDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals(1, ToolNavigator.getToolDetailsInput(opened)!!.toolId)
    }

    @Test
    fun filterChosenOnTheFilterScreenNarrowsTheList() {
        val (tabs, list) = openList()
        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(tabs).clickMenuItem(R.id.toolbar_button_filter))
        // opened returns the start request and a controller for the started screen.
        val (request, filter) = opened(tabs)
        val screen = filter.get()
        assertTrue(screen is JaldaLorActivity)
        // The request carries the list's current filter: operational, with low battery off.
        assertEquals(ToolFilterDataContainer(ToolFilterType.operational, false), ToolFilterNavigator.getFilterResult(request))
        assertEquals(false, screen.findViewById<CheckBox>(ViewIds.lowBatteryCheckbox).isChecked)
        // Choosing "Out of order" and applying must finish with result code 1000.
        tap(screen, "Out of order")
        screen.findViewById<View>(ViewIds.actionButton).performClick()
        assertEquals(1000, shadowOf(screen).resultCode)
        // The screen's result intent is handed to the tabs activity by hand.
        shadowOf(tabs).receiveResult(request, 1000, shadowOf(screen).resultIntent)
        // Only drill, the tool with status "1", remains after the filter.
        idleUntil { names(list).takeIf { it == listOf("drill") } }
    }
}
