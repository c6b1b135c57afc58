package mytools

import installation.InstallationServer
import app.fleet2.ObjectType
import app.solvotor.SolvoTorListInputDataContainer
import app.solvotor.SolvoTorListViewModel
import app.tool.HomeLocation
import app.tools.home.ToolHomeLocationsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** T7: the home location screen opens on the vehicles tab for a vehicle; a vehicle from GetSolvoTor becomes the home location. */
@RunWith(RobolectricTestRunner::class)
class HomeLocationTest {
    private val backend = InstallationServer(""""Tools.asmx/GetSolvoTor":[{"MachineId":8,"MachineDescription":"Van 8"},
        {"MachineId":9,"MachineDescription":"Truck 9"}]""")

    @After fun stop() = backend.stop()

    @Test
    fun vehicleIsChosenAsHomeLocation() {
        val home = ToolHomeLocationsViewModel()
        home.setCurrentHomeLocation(HomeLocation().apply { type = ObjectType.vehicle; homeLocationId = 8 })
        home.loadTabs()
        assertEquals(1, home.tabIndex.value)
        val vehicles = SolvoTorListViewModel()
        vehicles.setVehicleSelection(SolvoTorListInputDataContainer(8, 10))
        vehicles.reloadVehicles()
        val options = backend.await(vehicles.optionsLiveData)!!.vehicleOptionsList
        assertTrue(backend.sent("GetSolvoTor").contains("\"companyId\":10"))
        assertEquals(listOf("Truck 9" to false, "Van 8" to true), options.map { it.text to it.isSelected })
        vehicles.onOptionClick(options[0])
        home.updateVehicleHomeLocation(vehicles.selectedVehicleLiveData.value!!)
        val chosen = home.homeLocation.value!!
        assertEquals(Triple(9, "Truck 9", ObjectType.vehicle), Triple(chosen.homeLocationId, chosen.name, chosen.type))
    }
}
