package installation

import app.fleet2.FuelType
import app.fueltype.FuelTypeViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * I10: the fuel type picker offers the fixed fuel types and a tap selects one (the vehicle type picker on its
 * screen: InstallVehicleInfoTest).
 */
@RunWith(RobolectricTestRunner::class)
class VehiclePickersTest {
    private val backend = InstallationServer("")

    @After fun stop() = backend.stop()

    @Test
    fun fuelTypePickerSelectsTheTappedFuel() {
        val vm = FuelTypeViewModel()
        vm.selectedFuelType = FuelType.gasoline
        vm.loadFuelTypes()
        val options = vm.optionItems.value!!
        assertEquals(7, options.size)
        assertTrue(options.single { it.isSelected }.position == FuelType.gasoline.value)
        vm.onOptionClick(options.first { it.position == FuelType.diesel.value })
        assertEquals(FuelType.diesel, vm.fuelTypeSelection.value)
    }
}
