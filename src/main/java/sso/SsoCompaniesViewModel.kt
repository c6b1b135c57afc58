/*
 * Drives a selection screen of SSO companies on top of SelectOptionViewModel. The list must be
 * given through updateCompanies before populateCompanies turns it into option items. loadData only
 * fires loadDataEvent, and the observer of that event does the supplying and populating. A click
 * publishes the company whose identityHash equals the item's position.
 */
package sso

import androidx.lifecycle.MutableLiveData
import app.access.UserAccess
import app.auth.model.AuthConfig
import app.i18n.normalize
import app.machines3.SelectableItem
import app.mapping.identityHash
import app.mapping.toItem
import app.selectoption.SelectOptionViewModel
import app.util.SingleLiveEvent
import org.koin.core.component.inject

class SsoCompaniesViewModel : SelectOptionViewModel() {

    private val dependency: UserAccess by inject()

    val selectedCompany = MutableLiveData<AuthConfig>()
    val loadDataEvent = SingleLiveEvent<Void>()
    private var companies: List<AuthConfig> = listOf()

    override fun loadData() {
        loadDataEvent.call()
    }


    fun populateCompanies() {
        emptyVisible.value = false
        footerVisible.value = false
        toastMessage.value = normalize("sso_companies")
        messageText.value = normalize("cancel")
        heading.value = null
        optionItems.value = companies.map { it.toItem(false) }
    }

    fun updateCompanies(ssoCompaniesList: List<AuthConfig>) {
        companies = ssoCompaniesList
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // If no company matches, selectedCompany is set to null.
        selectedCompany.value = companies.find { it.identityHash() == optionItem.position }
    }

    /**
     * Search, confirm and refresh do nothing for this list.
     */
    override fun onSearchChanged(searchKeyword: String) {}
    override fun onConfirm() {}
    override fun onRefresh() {}
}
