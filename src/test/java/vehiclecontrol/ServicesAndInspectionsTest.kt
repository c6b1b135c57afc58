/*
 * Drives the services and inspections view models against a FleetServer chosen as the session's
 * server. Each test loads the full list, narrows it with a search and, for services, also checks
 * the selected-row event and the overdue filter's request. A new VehicleControlServer is built
 * before each test and stopped after it, so every test starts from the same data.
 */
package vehiclecontrol

import app.maintenance2.InspectionListViewModel
import app.vehiclecontrol2.VehicleServicesViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The vehicles that need a service or an inspection, searched and filtered by status. */
@RunWith(RobolectricTestRunner::class)
class ServicesAndInspectionsTest {
    private lateinit var backend: VehicleControlServer

    @Before fun start() { backend = VehicleControlServer() }
    @After fun stop() = backend.stop()

    @Test
    fun servicesAreListedSearchedAndFilteredAndARowOpensItsVehicle() {
        val vm = VehicleServicesViewModel()
        vm.refresh()
        val all = backend.await(vm.servicesState).vehicleMaintenanceServicesList
        assertEquals(listOf("ABC123", "XYZ789"), all.map { it.vehicle?.registrationNumber })

        vm.search("Van 2")
        // The value is read straight after search without waiting, so the search must update the
        // state synchronously; "Van 2" keeps only machine 2.
        assertEquals(listOf(2), vm.servicesState.value!!.vehicleMaintenanceServicesList.map { it.vehicle?.machineId })
        vm.selectService(vm.servicesState.value!!.vehicleMaintenanceServicesList[0])
        assertEquals(2, vm.selectedServiceIdEvent.value)

        vm.selectOverdue()
        assertEquals(true, vm.filterSelectedState.value)
        // Waits for a logged GetServices request whose body carries the machineMaintenanceStatus
        // value that the overdue filter sets.
        backend.awaitRequest("GetServices", "\"machineMaintenanceStatus\":5")
    }

    @Test
    fun inspectionsAreListedAndSearched() {
        val vm = InspectionListViewModel()
        vm.refreshInspections()
        val all = backend.await(vm.inspectionsLiveData)
        assertEquals(listOf(2, 1), all.vehicleMaintenanceInspectionsList.map { it.vehicle?.machineId })

        vm.search("ABC123")
        assertEquals(listOf(1), vm.inspectionsLiveData.value!!.vehicleMaintenanceInspectionsList.map { it.vehicle?.machineId })
    }
}
