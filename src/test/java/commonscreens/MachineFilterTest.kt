/*
 * Exercises MachineFilterViewModel with no view attached. Input goes in through setInput,
 * updateScreen publishes one group of rows, and the test edits those same row objects and hands
 * them back through updateGroups, which emits the output event with the ticked jobs and the
 * low-battery flag.
 */
package commonscreens

import app.machinefilter.MachineFilterInputDataContainer
import app.machinefilter.MachineFilterOutputDataContainer
import app.machinefilter.MachineFilterViewModel
import app.fleet2.VehicleCategory
import app.jobs.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The machine-group filter lists the vehicle types it was given, ticks the ones already
 * chosen, and returns the ticked groups with the low-battery flag.
 */
@RunWith(RobolectricTestRunner::class)
class MachineFilterTest {

    @Test
    fun filterReturnsTheTickedGroupsAndTheLowBatteryFlag() {
        val cars = Job(VehicleCategory.car)
        val vans = Job(VehicleCategory.van)
        val trucks = Job(VehicleCategory.truck)
        val viewModel = MachineFilterViewModel()
        // Vans are preselected and the low-battery flag starts false, so only the second row is
        // ticked and filterEnabledLiveData reads false.
        viewModel.setInput(MachineFilterInputDataContainer(listOf(cars, vans, trucks), listOf(vans), false))
        viewModel.updateScreen()

        val rows = viewModel.groupsLiveData.value!!.single().items!!
        assertEquals(listOf("Car", "Van", "Truck"), rows.map { it.text })
        assertEquals(listOf(false, true, false), rows.map { it.isSelected })
        assertEquals(false, viewModel.filterEnabledLiveData.value)

        // The row is changed in place on the object the live data already holds, and that same
        // list is then passed to updateGroups; the output keeps input order, vans before trucks.
        rows[2].isSelected = true
        viewModel.setLowBatteryFilterEnabled(true)
        var output: MachineFilterOutputDataContainer? = null
        // The observer is attached before updateGroups, so output holds what that call emits.
        viewModel.outputEvent.observeForever { output = it }
        viewModel.updateGroups(viewModel.groupsLiveData.value!!)

        assertEquals(listOf(vans, trucks), output!!.selectedMachineVehicleTypeItems)
        assertTrue(output!!.isLowBatteryFilterEnabled)
    }
}
