/*
 * Loads service details through app.vehiclemaintenance's view model and inspection details through
 * maintenance's, each for one machine served by VehicleControlServer. Both put their rows in
 * errorEvents and a ReportMode in their state LiveData. Their emit methods then post the vehicle
 * for the next screen.
 */
package vehiclecontrol

import app.mapping.ReportMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.details.DetailsItem

/** A vehicle's service details and inspection details, and where their buttons lead. */
@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    private lateinit var backend: VehicleControlServer

    @Before fun start() { backend = VehicleControlServer() }
    @After fun stop() = backend.stop()

    /**
     * Keeps only the DetailsItem rows and their values and drops every other kind of row.
     */
    private fun values(rows: List<*>) = rows.filterIsInstance<DetailsItem>().map { it.value }

    @Test
    fun serviceDetailsShowTheVehicleAndItsNextServiceAndOfferBooking() {
        val vm = app.vehiclemaintenance.VehicleMaintenanceViewModel()
        vm.vehicleId = 1
        // vehicleId is set before loadDetails, which loads machine 1.
        vm.loadDetails()
        assertEquals(ReportMode.book, backend.await(vm.uiState))
        val rows = values(vm.errorEvents.value!!)
        // Row 0 reads "description - registration", and the next service date shows as
        // day/month/year, 01/12/2026.
        assertEquals("Truck 1 - ABC123", rows[0])
        assertEquals("01/12/2026", rows.first { it == "01/12/2026" })

        // The edit dialog event carries the loaded vehicle, and the details event carries its
        // machine.
        vm.emitEditDialog()
        assertEquals(1, vm.editDialog.value?.vehicleControlVehicle?.machineId)
        vm.emitDetails()
        assertEquals(1, vm.detailsEvents.value?.machineId)
    }

    @Test
    fun inspectionDetailsShowTheNextInspectionAndItsStatus() {
        val vm = maintenance.VehicleMaintenanceViewModel()
        // This view model takes its id through setVehicleId and loads with loadData3.
        vm.setVehicleId(2)
        vm.loadData3()
        assertEquals(ReportMode.book, backend.await(vm.vehicleLiveData))
        val rows = values(vm.errorEvents.value!!)
        assertEquals(listOf("Van 2 - XYZ789", "18/12/2026"), listOf(rows[0], rows.first { it == "18/12/2026" }))
        vm.emitDetailEvent()
        assertEquals(2, vm.detailEvent.value?.vehicleControlVehicle?.machineId)
    }
}
