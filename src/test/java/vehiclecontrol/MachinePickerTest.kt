/*
 * Checks the VehicleSource that Koin binds under each use-case name, and
 * VehicleControlMachinesViewModel, which loads one source, searches it and posts navigation
 * events. Service booking and service set-up both call GetMachinesForService and are told apart by
 * machineMaintenanceSorting, 0 or 1, in the request.
 */
package vehiclecontrol

import app.di.VehicleUseCaseNames
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import vehicle.control.NavigationType
import vehicle.control.VehicleControlMachinesViewModel
import vehicle.providers.VehicleSource

/** The vehicles offered for booking or setting up a service or an inspection. */
@RunWith(RobolectricTestRunner::class)
class MachinePickerTest {
    private lateinit var backend: VehicleControlServer

    @Before fun start() { backend = VehicleControlServer() }
    @After fun stop() = backend.stop()

    /**
     * The name selects the Koin binding, and a name with no definition makes get throw.
     */
    private fun source(name: String): VehicleSource = get(VehicleSource::class.java, named(name))

    @Test
    fun eachPickerAsksForItsOwnVehicles() {
        val forService = source(VehicleUseCaseNames.machinesListBookServiceUseCaseName).getVehicles().blockingGet()
        // The service-booking picker lists ABC123 and then XYZ789.
        assertEquals(listOf("ABC123", "XYZ789"), forService.map { it.registrationNumber })
        assertTrue(backend.server.requests().any { it.contains("GetMachinesForService") && it.contains("\"machineMaintenanceSorting\":0") })

        val forInspection = source(VehicleUseCaseNames.machinesListBookInspectionUseCaseName).getVehicles().blockingGet()
        // The inspection picker gives machine 2 before machine 1.
        assertEquals(listOf(2, 1), forInspection.map { it.machineId })

        // Only the sorting value sent is checked here, not the vehicles returned.
        source(VehicleUseCaseNames.machinesListSetupServiceUseCaseName).getVehicles().blockingGet()
        assertTrue(backend.server.requests().any { it.contains("GetMachinesForService") && it.contains("\"machineMaintenanceSorting\":1") })
    }

    @Test
    fun aSearchedVehicleIsPickedForBookingAService() {
        val vm = VehicleControlMachinesViewModel(VehicleUseCaseNames.machinesListBookServiceUseCaseName)
        vm.refreshVehicles()
        assertEquals(2, backend.await(vm.vehiclesLiveData).size)
        // "xyz" finds Van 2 although its description lacks those letters, so the search also
        // matches the registration XYZ789.
        vm.search("xyz")
        val found = vm.vehiclesLiveData.value!!
        assertEquals(listOf("Van 2"), found.map { it.description })

        // Booking a service from the picker starts a new booking: the event holds the vehicle and
        // a null bookingId.
        vm.navigate(found[0], NavigationType.bookService)
        assertEquals(2, vm.bookServiceEvent.value?.vehicleControlVehicle?.machineId)
        assertEquals(null, vm.bookServiceEvent.value?.bookingId)
        // The set-up inspection event carries the picked vehicle itself.
        vm.navigate(found[0], NavigationType.setupInspection)
        assertEquals(found[0], vm.setupInspectionEvent.value)
    }
}
