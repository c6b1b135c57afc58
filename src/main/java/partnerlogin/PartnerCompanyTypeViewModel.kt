/*
 * Tracks a queue of partner company types still to be handled and a list of types already chosen,
 * and reports progress through two single-fire events. Each selection removes the type from the
 * queue and then either emits the next queued type or, once the queue is empty, emits the whole
 * chosen list. setPendingTypes must be called first to fill the queue, and it emits nothing
 * itself.
 */
package partnerlogin

import androidx.lifecycle.ViewModel
import app.fleet2.PartnerCompanyType
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import partner.PartnerManager

class PartnerCompanyTypeViewModel: ViewModel(), KoinComponent {
    //<editor-fold desc="Dependencies">
    private val partnerRepository: PartnerManager by inject()
    //</editor-fold>

    //<editor-fold desc="Live Events">
    val selectedTypeLiveData: SingleLiveEvent<PartnerCompanyType> = SingleLiveEvent()
    val selectedTypesLiveData: SingleLiveEvent<List<PartnerCompanyType>> = SingleLiveEvent()
    //</editor-fold>

    //<editor-fold desc="Properties">
    private var pendingTypes: List<PartnerCompanyType> = listOf()
    private var selectedTypes: MutableList<PartnerCompanyType> = mutableListOf()
    //</editor-fold>

    //<editor-fold desc="Methods">
    private fun publishSelection() {
        if (pendingTypes.firstOrNull() != null) {
            selectedTypeLiveData.value = pendingTypes.first()
        }
        else {
            selectedTypesLiveData.value = selectedTypes
        }
    }

    fun selectType(partnerCompanyType: PartnerCompanyType) {
        // Removes the first equal entry from the queue but, unlike addSelectedType, does not
        // record the type as chosen.
        pendingTypes = pendingTypes - partnerCompanyType
        publishSelection()
    }

    fun addSelectedType(partnerCompanyType: PartnerCompanyType) {
        selectedTypes.add(partnerCompanyType)
        pendingTypes = pendingTypes - partnerCompanyType
        publishSelection()
    }

    fun setPendingTypes(partnerCompanyTypes: List<PartnerCompanyType>) {
        pendingTypes = partnerCompanyTypes.toList()
    }

    fun clearSelectedTypes() {
        selectedTypes.clear()
        publishSelection()
    }
    //</editor-fold>
}
