/*
 * Each test reaches My tools from the main menu with a login host on the default data. details()
 * opens tool 62 from the list and waits until its manufacturer field holds Wacker. A picker opened
 * from the details takes the fragment container; backOnDetails waits for ToolDetailsFragment to
 * return there. save then presses the secondary action and returns the UpdateTool request. The
 * last test replaces the host with one built from an edited copy of the data file.
 */
package mytools

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MenuItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mytoolsmodule.scantool.ScanToolActivity
import com.tortevio.unified.mvvm.mytoolsmodule.tooldetails.ToolDetailsActivity
import com.tortevio.unified.mvvm.mytoolsmodule.tooldetails.ToolDetailsFragment
import androidx.fragment.app.FragmentActivity
import com.tortevio.vallevel.R
import standin.openFromMainMenu
import standin.startLoginHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.idleUntil
import tools.ToolNavigator
import workorder.back
import workorder.editTexts
import workorder.opened
import workorder.rowOf
import workorder.shows
import standin.tap
import standin.touch
import standin.texts
import java.io.File

/**
 * From the main menu's my-tools tile, on the default data: a scanned tag (typed in, as the scanner hands it on) is looked up with
 * GetTelvoRoByCode and opens its tool; a tool tapped in the list opens its details (GetTool), and a changed
 * manufacturer is saved with UpdateTool; from the details, a vehicle from GetSolvoTor becomes the home location,
 * a category from GetToolCategories (sorted, searched) its category, a user from GetToolUsers (searched) the responsible user, and a
 * document link is added.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class ToolDetailsTest {
    private var server = startLoginHost()

    @After fun stop() = server.stop()

    /**
     * Waits for the first request to the method and returns its text, so later calls to the same
     * method are never read.
     */
    private fun sent(method: String): String = idleUntil { server.requests().firstOrNull { it.contains(".asmx/$method ") } }

    /** The tools tab's list, with the default data's tools. */
    private fun list(): Activity {
        val tabs = openFromMainMenu(MenuItem2.myTools)
        val list = tabs.findViewById<RecyclerView>(R.id.mytools_list)
        // Waits for at least two tools, then lays the list out so rows exist for rowOf and shows.
        idleUntil { (list.adapter?.itemCount ?: 0).takeIf { it >= 2 } }
        list.measure(0, 0); list.layout(0, 0, 1080, 2400)
        return tabs
    }

    /** The details of the list's tool, as a tap on its row opens them. */
    private fun details(): ActivityController<Activity> {
        val tabs = list()
        // rootLayout is the row's clickable view.
        rowOf(shows(tabs, "Plate compactor")).findViewById<View>(ViewIds.rootLayout).performClick()
        val (request, screen) = opened(tabs)
        assertTrue(screen.get() is ToolDetailsActivity)
        assertEquals(62, ToolNavigator.getToolDetailsInput(request)!!.toolId)
        // Wacker in an edit text means GetTool's answer is bound to the form.
        idleUntil { screen.get().takeIf { s -> editTexts(s.window.decorView).any { it.text.toString() == "Wacker" } } }
        return screen
    }

    /** The picker's choice closes it: the details are shown again and show [text]. */
    private fun backOnDetails(screen: Activity, text: String) {
        // The as? cast yields null while a picker occupies the container, so idleUntil keeps
        // waiting.
        idleUntil { (screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ToolDetailsFragment }
        shows(screen, text)
    }

    /** The details' save, once they are back on screen; what UpdateTool sent. */
    private fun save(screen: Activity, expected: String): String {
        // The button is waited for, since it can be missing until the details are shown again.
        idleUntil { screen.findViewById<Button>(ViewIds.secondaryActionButton) }.performClick()
        return sent("UpdateTool").also { assertTrue(it, it.contains(expected)) }
    }

    @Test
    fun t5ScannedTagOpensItsTool() {
        val tabs = list()
        tabs.findViewById<View>(R.id.addTool_button).performClick()
        val scan = opened(tabs).second.get()
        assertTrue(scan is ScanToolActivity)
        scan.findViewById<EditText>(ViewIds.manualInput).setText("L-3")
        scan.findViewById<View>(ViewIds.proceedButton).performClick()
        // The typed tag goes out as code in the lookup.
        assertTrue(sent("GetTelvoRoByCode").contains("\"code\":\"L-3\""))
        // The scan starts the details for tool 62, the same tool that the list shows as Plate
        // compactor.
        val (request, _) = opened(scan)
        assertEquals(62, ToolNavigator.getToolDetailsInput(request)!!.toolId)
    }

    @Test
    fun t6ChangedManufacturerIsSaved() {
        val screen = details().get()
        val root = screen.window.decorView
        // The form shows the tool's category and home location.
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("Compactors", "Van 2")))
        val save = screen.findViewById<Button>(ViewIds.secondaryActionButton)
        // Save stays disabled until a field changes; the edit is made with focus on the field, as
        // a user's would be.
        assertEquals(false, save.isEnabled)
        editTexts(root).single { it.text.toString() == "Wacker" }.apply { requestFocus(); setText("Makita") }
        assertEquals(true, save.isEnabled)
        // The body also carries the unchanged model, name and categoryKey with the new
        // manufacturer.
        save(screen, "\"toolId\":62,\"manufacturer\":\"Makita\",\"model\":\"VP1550\",\"name\":\"Plate compactor\",\"categoryKey\":\"compactors\"")
        // After the save the screen finishes with RESULT_OK and marks the tool as updated.
        idleUntil { screen.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(true, ToolNavigator.getToolDetailsOutput(shadowOf(screen).resultIntent)!!.isToolUpdated)
    }

    @Test
    fun t7VehicleIsChosenAsHomeLocation() {
        val details = details()
        // Tapping the current home location opens the vehicle picker as a separate activity, and
        // back returns its result to the details.
        tap(details.get(), "Van 2")
        val (request, homes) = opened(details)
        tap(homes.get(), "Truck 1")
        back(details, request, homes.get())
        shows(details.get(), "Truck 1")
        // The choice goes out as homeLocationType 1 and homeLocationId 1.
        save(details.get(), "\"homeLocationType\":1,\"homeLocationId\":1")
    }

    @Test
    fun t8CategoryIsChosenFromTheSortedAndSearchedList() {
        val screen = details().get()
        // Tapping the current category opens the category list in place; "Drills" showing means
        // the list is loaded.
        tap(screen, "Compactors")
        shows(screen, "Drills")
        val options = screen.findViewById<RecyclerView>(ViewIds.optionItemsListRecyclerView)
        // The shown option texts, filtered to the three names, must be in alphabetical order.
        assertEquals(listOf("Compactors", "Drills", "Saws"),
            (0 until options.childCount).flatMap { texts(options.getChildAt(it)) }.filter { it in setOf("Compactors", "Drills", "Saws") })
        // A query in capitals still finds Saws.
        screen.findViewById<androidx.appcompat.widget.SearchView>(ViewIds.searchView).setQuery("SAW", false)
        tap(screen, "Saws")
        backOnDetails(screen, "Saws")
        save(screen, "\"categoryKey\":\"saws\"")
    }

    @Test
    fun t9ResponsibleUserIsPicked() {
        val screen = details().get()
        // The current responsible user is shown with "(Me)", and tapping it opens the user list.
        tap(screen, "Dana Driver (Me)")
        shows(screen, "Sam Mechanic")
        // The search field is reached through the toolbar's search button and then the
        // SearchView's own button before text is typed.
        touch(screen.findViewById(R.id.toolbar_button_search))
        val search = screen.findViewById<androidx.appcompat.widget.SearchView>(ViewIds.searchView)
        touch(search.findViewById(androidx.appcompat.R.id.search_button))
        search.findViewById<EditText>(androidx.appcompat.R.id.search_src_text).apply { touch(this); setText("Sam") }
        tap(screen, "Sam Mechanic")
        backOnDetails(screen, "Sam Mechanic")
        // Sam Mechanic goes out as responsibleUserId 502.
        save(screen, "\"responsibleUserId\":502")
    }

    @Test
    fun t10DocumentLinkIsAdded() {
        val screen = details().get()
        tap(screen, "Add new document link")
        // The form's last two edit texts are the new link's name and address.
        val (name, address) = editTexts(screen.window.decorView).takeLast(2)
        name.setText("Manual")
        address.setText("docs@example.test")
        screen.findViewById<Button>(ViewIds.secondaryActionButton).performClick()
        idleUntil { (screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ToolDetailsFragment }
        shows(screen, "Manual")
        // The address must reach UpdateTool unchanged.
        save(screen, "docs@example.test")
    }

    @Test
    fun t11ToolWithAPositionOpensWithNothingToSave() {
        // Stopped first, since the new host takes the login host's port.
        server.stop()
        // The copy adds a Position after the Wacker manufacturer entry, and the temp file is
        // deleted when the JVM exits.
        server = startLoginHost(File.createTempFile("tools", ".json").apply { deleteOnExit(); writeText(File("stubs/server/fleet-data.json").readText()
            .replace("\"Manufacturer\": \"Wacker\",", "\"Manufacturer\": \"Wacker\", \"Position\": { \"Latitude\": 59.33, \"Longitude\": 18.06, \"Accuracy\": 10 },")) }.path)
        // A tool opened with a position leaves nothing changed, so save stays disabled.
        assertEquals(false, details().get().findViewById<Button>(ViewIds.secondaryActionButton).isEnabled)
    }
}
