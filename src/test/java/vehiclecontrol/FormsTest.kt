/*
 * Drives each form's view model against VehicleControlServer. The form loads its rows into
 * errorEvents, the test edits EditTextItem rows in place, and a save method sends the request that
 * awaitRequest returns. Rows are picked by position, so the indices follow each form's row order.
 * The test waits with until on a condition and with await on a LiveData value.
 */
package vehiclecontrol

import app.booking2.BookingBase
import app.booking2.MachineMaintenance
import app.fleet2.ServiceType
import app.inspection.InspectionBookInput
import app.inspection.ServiceBookInput
import app.model3.MachineWithIds
import app.vehiclecontrol.inspectionbook.VehicleControlInspectionBookViewModel
import servicebook.VehicleControlServiceBookViewModel
import app.maintenance3.MaintenanceReportViewModel
import app.tableedit.EditTextItem
import app.vehicle.setup.VehicleSetupViewModel
import inspection.VehicleMaintenanceViewModel
import inspection.report.InspectionReportViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.details.DetailsItem

/** The forms through their view models: the form loads the vehicle, the user edits, the save sends it. */
@RunWith(RobolectricTestRunner::class)
class FormsTest {
    private lateinit var backend: VehicleControlServer

    @Before fun start() { backend = VehicleControlServer() }
    @After fun stop() = backend.stop()

    @Test
    fun inspectionSetupLoadsTheRemindDaysAndSavesTheEditedOnes() {
        val vm = VehicleMaintenanceViewModel()
        vm.vehicleId = 1
        // initialize loads machine 1's inspection setup, and row 2 of it is the remind-days field.
        vm.initialize()
        val rows = backend.await(vm.errorEvents)
        val remind = rows[2] as EditTextItem
        // The rows and the field's loaded text are waited for separately, so the text must read 30
        // before it is edited.
        backend.until { remind.text == "30" }

        // saveInspection sends the item's edited text, so 45 replaces the loaded 30.
        remind.text = "45"
        vm.saveInspection()
        assertTrue(backend.awaitRequest("SetupInspection").contains("\"inspectionRemindDays\":45"))
        // After saving, the navigate event carries machine id 1.
        assertEquals(1, backend.await(vm.getNavigateEvent()))
    }

    @Test
    fun serviceSetupShowsTheVehicleAndItsCalendarRowsAndSavesThem() {
        val vm = VehicleSetupViewModel()
        vm.vehicleId = 2
        vm.start()
        // Row 1 shows the registration once machine 2 has loaded.
        backend.until { (vm.errorEvents.value?.get(1) as? DetailsItem)?.value == "XYZ789" }
        // Calendar on (3 rows), mileage off: 5 fixed rows, toggle, 3 calendar rows, notes, toggle.
        assertEquals(11, vm.errorEvents.value!!.size)

        // The loaded settings are saved unchanged, so calendar on and mileage off go back, and
        // savedIdEvent then holds machine 2.
        vm.saveMachine()
        val sent = backend.awaitRequest("SetupService")
        assertTrue(sent.contains("\"calendarEnabled\":true") && sent.contains("\"mileageEnabled\":false"))
        assertEquals(2, backend.await(vm.savedIdEvent))
    }

    @Test
    fun reportedServiceAndInspectionShowTheirNotes() {
        // A booking with id 51 on machine 1 serves as the form state of both report screens.
        val booking = BookingBase().apply { bookingId = 51; vehicle = MachineMaintenance().apply { machineId = 1 } }
        val service = MaintenanceReportViewModel()
        service.setFormState(booking)
        service.loadVehicleReport()
        // The notes are row 4 in the service report and row 7 in the inspection report, and both
        // show the loaded "Service done".
        val serviceNotes = backend.await(service.errorEvents)[4] as EditTextItem
        backend.until { serviceNotes.text == "Service done" }

        val inspection = InspectionReportViewModel()
        inspection.setFormState(booking)
        inspection.initialize()
        val inspectionNotes = backend.await(inspection.errorEvents)[7] as EditTextItem
        backend.until { inspectionNotes.text == "Service done" }
        // The inspection report is loaded by GetReportedInspection with the booking's machine id.
        assertTrue(backend.awaitRequest("GetReportedInspection").contains("\"machineId\":1"))
    }

    @Test
    fun aServiceIsBookedWithTheWorkshopAndTheResponsibleUser() {
        val vm = VehicleControlServiceBookViewModel()
        // The input carries machine 1, no booking, the unplanned type and the text "Brakes", which
        // later appears in the sent body.
        vm.setInputData(ServiceBookInput(MachineMaintenance().apply { machineId = 1 }, null, ServiceType.unplanned, "Brakes"))
        vm.initialize()
        backend.until { vm.errorEvents.value != null }
        // The first text field is the workshop name, and the user picked with id 502 becomes
        // assignedUserId.
        val texts = vm.errorEvents.value!!.filterIsInstance<EditTextItem>()
        texts[0].text = "Main workshop"
        vm.onAssignedUserChanged(MachineWithIds().apply { id = 502; name = "Ann" })
        // loadExpenses is the call that sends BookService here.
        vm.loadExpenses()
        val sent = backend.awaitRequest("BookService")
        assertTrue(sent.contains("\"workshopName\":\"Main workshop\"") && sent.contains("\"assignedUserId\":502") && sent.contains("Brakes"))
    }

    @Test
    fun anInspectionIsBookedAtTheGivenAddress() {
        val vm = VehicleControlInspectionBookViewModel()
        vm.setInputData(InspectionBookInput(MachineMaintenance().apply { machineId = 2 }, null))
        // Row 2, the address field, is edited with no wait, so openBookInspection must fill
        // errorEvents at once.
        vm.openBookInspection()
        (vm.errorEvents.value!![2] as EditTextItem).text = "Test centre"
        vm.setAssignedUserFromPicker(MachineWithIds().apply { id = 502 })
        // Sends BookInspection with the typed address and machine 2.
        vm.loadExpenses()
        val sent = backend.awaitRequest("BookInspection")
        assertTrue(sent.contains("\"address\":\"Test centre\"") && sent.contains("\"machineId\":2"))
    }
}
