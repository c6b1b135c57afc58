/*
 * Tests the fleet module's two filter screens against the server answers given below. The
 * categories test drives the to-do view model directly and opens the filter activity from the
 * intent the navigator builds. It ticks the second category and feeds the returned selection back,
 * so the to-dos are fetched again. The properties test ticks the model property and reads the
 * enabled items back from SettingsStorage through Koin. It then loads a machine with
 * VehicleInfoViewModel to see the property's value appended.
 */
package myfleet

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import adapters.categoryTitle
import app.machines3.MachineControlItem
import app.machines3.MachineProperty
import app.machines3.toLabel
import app.push.token.SettingsStorage
import app.todoslist.TodosListViewModel
import app.myfleet.MyFleetMachineDetailsInputDataContainer
import app.myfleet.VehicleInfoViewModel
import app.myfleetnavigation.MyFleetNavigation
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.myfleetmodule.myfleetmachinedetailsfilter.ValraLioMachineDetailsFilterActivity
import com.tortevio.unified.mvvm.myfleetmodule.myfleettodosfilter.ValraLioTodosFilterActivity
import standin.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.idleUntil
import ui.details.DetailsItem

/**
 * The to-dos' category filter hands back the ticked categories, and the to-dos reload filtered by them.
 * The machine details' property filter stores the ticked properties and answers 203; the details then show them.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class FleetFiltersTest {
    /**
     * The two to-dos carry categories 1 and 2, which gives the view model categories to offer.
     */
    private val backend = fleetBackend(""""Fleet.asmx/GetMachine":{"MachineId":1,"Description":"Truck 1","Model":"FH16","DriverName":"Dana Driver"}""",
        """"ToDo":[{"Type":10,"Title":"No driving journal provider","Machine":{"MachineId":1},"Categories":[1]},
        {"Type":8,"Title":"Incorrect refueling","Machine":{"MachineId":1},"AuxiliaryId":7001,"Categories":[2]}]""")

    @After fun stop() = backend.stop()

    /**
     * Returns the first laid-out row with a text that starts with the given text, or null while
     * there is none, so the awaits below can poll it.
     */
    private fun row(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { view -> texts(view).any { it.startsWith(text) } }

    @Test
    fun theTickedCategoriesFilterTheToDos() {
        val todos = TodosListViewModel()
        todos.onStart()
        // The filter has nothing to offer until the categories arrive from the server.
        backend.await { todos.hasCategories.value == true }
        // The list's filter button: its view model hands the categories to the navigator, as the list screen does.
        todos.publishSelectedCategories()
        val opened = openedFrom { activity, list -> MyFleetNavigation.startValraLioTodosFilterForResult(activity, list, todos.filterInputs.value!!) }
        val filter = Robolectric.buildActivity(ValraLioTodosFilterActivity::class.java, opened).setup().get()
        val options = filter.findViewById<RecyclerView>(ViewIds.selectMutlipleOptionsListRecyclerView)
        // This is the second category in the list handed to the filter; its value of 2 is what the
        // reloaded request must filter on.
        val second = todos.filterInputs.value!!.filterCategoriesList[1].category
        backend.await { row(options, second.categoryTitle()) != null }
        row(options, second.categoryTitle())!!.performClick()
        filter.findViewById<View>(ViewIds.actionButton).performClick()
        // 201 is the code this filter returns on apply; the property filter below returns 203.
        assertEquals(201, shadowOf(filter).resultCode)

        // The selection is read back from the result intent, as the to-do list reads it on return.
        val chosen = MyFleetNavigation.getSelectedFilterCategories(shadowOf(filter).resultIntent)
        assertEquals(listOf(second), chosen.map { it.category })
        todos.onSelectedCategories(chosen)
        // Two GetToDoList requests are expected: the first load and the reload after the
        // selection.
        backend.await { backend.server.requests().count { it.contains(".asmx/GetToDoList ") } == 2 }
        val filtered = backend.server.requests().last { it.contains(".asmx/GetToDoList ") }
        assertTrue(filtered, filtered.contains("\"fieldValue\":2"))
        assertEquals(true, todos.hasSelectedFilters.value)
    }

    @Test
    fun theTickedPropertiesAreStored() {
        // Started without any extras.
        val filter = Robolectric.buildActivity(ValraLioMachineDetailsFilterActivity::class.java).setup().get()
        val options = filter.findViewById<RecyclerView>(ViewIds.selectMutlipleOptionsListRecyclerView)
        val model = MachineProperty.model.toLabel()
        backend.await { row(options, model) != null }
        row(options, model)!!.performClick()
        filter.findViewById<View>(ViewIds.actionButton).performClick()
        assertTrue(filter.isFinishing)
        assertEquals(203, shadowOf(filter).resultCode)

        // Reads what the filter stored: every enabled MachineControlItem across all settings
        // groups, which must be the model property alone.
        val stored = GlobalContext.get().get<SettingsStorage>().getSettingsGroups()
            .flatMap { it.items.orEmpty() }.filterIsInstance<MachineControlItem>().filter { it.isEnabled }
        assertEquals(listOf(MachineProperty.model), stored.map { it.type })

        // The details screen reloads on that 203 and shows the chosen property after the card's rows.
        val details = VehicleInfoViewModel()
        details.setMachineId(MyFleetMachineDetailsInputDataContainer(1))
        details.refresh()
        // Waits with idleUntil(10) for errorEvents to hold a value; the DetailsItem entries in it
        // are the rows shown.
        val rows = idleUntil(10) { details.errorEvents.value }.filterIsInstance<DetailsItem>()
        // The last two rows are the driver, then the model property ticked above, which is FH16 in
        // the GetMachine answer.
        assertEquals(listOf("Dana Driver", "FH16"), rows.takeLast(2).map { it.value })
        assertEquals(true, details.missingFieldState.value)
    }
}
