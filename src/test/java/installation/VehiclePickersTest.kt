package installation

import app.fleet2.FuelType
import app.fleet2.VehicleCategory
import app.fueltype.FuelTypeViewModel
import app.vehicletype.VehicleTypeViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * I10: the wizard's pickers. The vehicle type picker offers GetVehicleTypes' types except tools and heavy
 * machines, with the current type checked, and a tap selects that type; the fuel type picker offers the
 * fixed fuel types and a tap selects one.
 */
@RunWith(RobolectricTestRunner::class)
class VehiclePickersTest {
    private val backend = InstallationServer(
        """"Dictionary.asmx/GetVehicleTypes":[{"VehicleType":"0"},{"VehicleType":"1"},{"VehicleType":"9"},{"VehicleType":"17"}]""")

    @After fun stop() = backend.stop()

    @Test
    fun vehicleTypePickerOffersVehicleTypesAndSelectsOne() {
        val vm = VehicleTypeViewModel()
        vm.selectedVehicleType = VehicleCategory.van
        vm.init()
        val options = backend.await(vm.optionItems)!!
        assertEquals(listOf(0, 1), options.map { it.position })
        assertEquals(listOf(false, true), options.map { it.isSelected })
        vm.onOptionClick(options[0])
        assertEquals(VehicleCategory.car, vm.selectedItemEvents.value!!.vehicleType)
    }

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
