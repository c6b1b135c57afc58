/*
 * Carries the selected machine and one-shot navigation events for the inspection and service
 * screens. Each flow has its own SingleLiveEvent: book, report, service inspection, service book
 * and service report. Screens observe them either directly, since they are public, or through the
 * matching accessor functions. Each open method touches only its own event by calling clearValue.
 * selectedItem is set directly from the chosen MachineWithIds.
 */
package app.inspection

import androidx.lifecycle.ViewModel
import app.booking2.MachineMaintenance
import app.model3.MachineWithIds
import app.util.SingleLiveEvent

class InspectionViewModel: ViewModel() {
    val selectedItem = SingleLiveEvent<MachineWithIds>()
    /**
     * The inspection-report and service-detail events have no accessor function, so observers read
     * these properties directly.
     */
    val inspectionBookEvents = SingleLiveEvent<Void>()
    val inspectionReportEvents = SingleLiveEvent<Void>()
    val serviceInspectionEvents = SingleLiveEvent<Void>()
    val serviceDetailEvents = SingleLiveEvent<Void>()
    val serviceBookEvents = SingleLiveEvent<Void>()
    val serviceReportEvents = SingleLiveEvent<Void>()

    /**
     * Null is accepted and is posted as the selected value.
     */
    fun setSelectedItem(machine: MachineWithIds?) {
        selectedItem.value = machine
    }

    fun selectedItem(): SingleLiveEvent<MachineWithIds> {
        return selectedItem
    }

    fun openInspectionBook(vehicle: MachineMaintenance) {
        inspectionBookEvents.clearValue()
    }

    fun inspectionBookEvents(): SingleLiveEvent<Void> = inspectionBookEvents

    fun openInspectionReport(vehicle: MachineMaintenance) {
        inspectionReportEvents.clearValue()
    }

    fun openServiceInspection(vehicle: MachineMaintenance) {
        serviceInspectionEvents.clearValue()
    }

    fun serviceInspectionEvents(): SingleLiveEvent<Void> = serviceInspectionEvents

    fun openServiceBook(machineId: Int) {
        serviceBookEvents.clearValue()
    }

    fun serviceBookEvents(): SingleLiveEvent<Void> = serviceBookEvents

    fun openServiceReport(machineId: Int) {
        serviceReportEvents.clearValue()
    }

    fun serviceReportEvents(): SingleLiveEvent<Void> = serviceReportEvents
}
