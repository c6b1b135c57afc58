/*
 * Builds the tabs for choosing how a trip is assigned, by project or by work order, each offered
 * only when its access flag allows it. It also picks which tab starts selected. setAssignment must
 * run before loadOptions, because both the default tab and the editable state read the stored
 * assignment. loadOptions publishes the options first, then the selected index, then editability,
 * so observers see the list before the index that points into it.
 */
package app.trippartner

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.access.UserAccess
import app.fleet2.LeasingCompany
import app.i18n.normalize
import app.machines3.TripAssignment
import app.machines3.TripType
import app.paging.PagingTabItem
import app.push.token.SettingsStorage
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PartnerAssignmentPickerViewModel : ViewModel(), KoinComponent {

    private val featureFlags: UserAccess by inject()
    private val userSettings: SettingsStorage by inject()

    val editableLiveData = MutableLiveData<Boolean>()
    val optionsLiveData = MutableLiveData<List<PagingTabItem>>()
    val selectedIndexLiveData = SingleLiveEvent<Int>()
    val closeEvent = SingleLiveEvent<Void>()
    private var partnerCompanyType = LeasingCompany.none
    private var tripAssignment: TripAssignment? = null
    /**
     * These keep the exact objects added to the list, so findDefaultIndex can locate them with
     * indexOf.
     */
    private var projectOption: PagingTabItem? = null
    private var ticketOption: PagingTabItem? = null

    fun setAssignment(partnerCompanyType: LeasingCompany?, tripAssignment: TripAssignment?) {
        this.partnerCompanyType = partnerCompanyType ?: LeasingCompany.none
        this.tripAssignment = tripAssignment
    }

    /**
     * The assignment's own project wins over its work order, which wins over the last saved trip
     * type. When none applies, the result is null. Example: with both flags on and an assignment
     * holding only a work order, the options are [projects, work orders] and the result is 1.
     */
    private fun findDefaultIndex(): Int? {
        val currentOptions = optionsLiveData.value ?: emptyList()
        return when {
            tripAssignment?.project != null -> currentOptions.indexOf(projectOption)
            tripAssignment?.workOrder != null -> currentOptions.indexOf(ticketOption)
            else -> when (userSettings.getLastSelectedTripAssignmentType()) {
                TripType.project -> currentOptions.indexOf(projectOption)
                TripType.ticket -> currentOptions.indexOf(ticketOption)
                else -> null
            }
        }
    }

    fun onOptionSelected(index: Int) {
    }

    fun emitClose() {
        closeEvent.call()
    }

    fun loadOptions() {
        // Insertion order fixes the indices: projects come first whenever both flags are on.
        val newOptions = mutableListOf<PagingTabItem>()
        if (featureFlags.canHandleTripProjects()) {
            val option = PagingTabItem(
                normalize("projects"),
                PartnerItemType.project
            )
            newOptions.add(option)
            projectOption = option
        }
        if (featureFlags.canHandleTripTickets()) {
            val option = PagingTabItem(
                normalize("work_orders"),
                PartnerItemType.ticket
            )
            newOptions.add(option)
            ticketOption = option
        }
        optionsLiveData.value = newOptions
        // A null default falls back to the first tab, index 0.
        selectedIndexLiveData.value = findDefaultIndex() ?: 0
        // Editable only when an assignment exists and reports it is not unassigned. A null
        // assignment compares null with false and yields false.
        editableLiveData.value = tripAssignment?.isUnassigned() == false
    }
}
