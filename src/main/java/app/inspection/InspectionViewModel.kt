package app.inspection

import androidx.lifecycle.ViewModel
import app.booking2.MachineMaintenance
import app.model3.MachineWithIds
import app.util.SingleLiveEvent

/**
 * Navigation to inspection and service screens uses payload-free one-shot events. The machine
 * travels separately through selectedItem.
 */
class InspectionViewModel: ViewModel() {
    private val selectedItem = SingleLiveEvent<MachineWithIds>()
    private val inspectionBookEvents = SingleLiveEvent<Void>()
    private val inspectionReportEvents = SingleLiveEvent<Void>()
    private val serviceInspectionEvents = SingleLiveEvent<Void>()
    private val serviceDetailEvents = SingleLiveEvent<Void>()
    private val serviceBookEvents = SingleLiveEvent<Void>()
    private val serviceReportEvents = SingleLiveEvent<Void>()

    /**
     * Null is accepted, so selectedItem observers may receive null.
     */
    fun setSelectedItem(machine: MachineWithIds?) {
        selectedItem.value = machine
    }

    fun selectedItem(): SingleLiveEvent<MachineWithIds> {
        return selectedItem
    }

    /**
     * Only raises the event; the vehicle argument is not passed along with it.
     */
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

    /**
     * Only raises the event; machineId is not passed along with it.
     */
    fun openServiceBook(machineId: Int) {
        serviceBookEvents.clearValue()
    }

    fun serviceBookEvents(): SingleLiveEvent<Void> = serviceBookEvents

    fun openServiceReport(machineId: Int) {
        serviceReportEvents.clearValue()
    }

    fun serviceReportEvents(): SingleLiveEvent<Void> = serviceReportEvents
}
