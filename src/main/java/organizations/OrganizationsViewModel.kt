/*
 * Drives the organisation picker. The list from fetchCompanies is loaded off the main thread, then
 * sorted, marked visible or not, grouped by parent id and shown from the top level. selectParent
 * and navigateBack move between levels through the parentHistory stack. A search replaces the
 * shown list with a keyword filter over all companies until stopSearch restores the current level.
 * applyInputData must run before initialize, because the load reads selectedParentId and
 * allowRootSelection, and initialize already uses displayBackButton.
 */
package organizations

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.companies2.CompanyKeywordFilter
import app.companies2.CompanySorter
import app.companies2.CompanyTreeBuilder
import app.fleet2.Company2
import i18n.normalize
import app.mapping.isUnassigned
import app.util.SingleLiveEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class OrganizationsViewModel : ViewModel(), KoinComponent {
    val filterUseCase: CompanyKeywordFilter by inject()
    val hierarchyMapper: CompanyTreeBuilder by inject()
    val companyTransformer: CompanySorter by inject()
    val errorEvent = SingleLiveEvent<Throwable>()
    val refreshEvent = SingleLiveEvent<Void>()
    val companyClickEvent = SingleLiveEvent<Company2>()
    val title = MutableLiveData<String>()
    // -1 when no company is preselected
    private var selectedParentId = -1
    val selectedCompany = MutableLiveData<Company2?>()
    val companies = MutableLiveData<List<Company2>>()
    val backButtonVisible = MutableLiveData<Boolean>()
    val cancelButtonVisible = MutableLiveData<Boolean>()
    val bottomOffsetVisible = MutableLiveData<Boolean>()
    val actionButtonTitle = MutableLiveData<String>()
    val searchActiveState = MutableLiveData<Boolean>()
    val confirmEnabled = MutableLiveData<Boolean>()
    val loadingVisible = MutableLiveData<Boolean>()
    private var searchKeyword = ""
    private var searchActive = false
    private var allCompanies: List<Company2> = emptyList()
    /**
     * Maps a parent id to its children and is rebuilt on each load; key -1 is the top level.
     */
    private var companiesByParent: Map<Int, List<Company2>> =
        emptyMap()
    private var currentCompanies: List<Company2> = emptyList()
    /**
     * Stack of the parentIds of levels left through selectParent; the last entry is the level
     * navigateBack returns to.
     */
    private val parentHistory = ArrayList<Int>()
    private var displayBackButton = true
    private var allowRootSelection = true
    private var loadDisposable: Disposable? = null

    abstract fun fetchCompanies(): Single<List<Company2>>

    fun initialize() {
        resetTitle()
        updateConfirmEnabled()
        updateBackButton()
        subscribeToCompanies()
    }

    private fun subscribeToCompanies() {
        loadDisposable?.dispose()
        // Disposing first keeps only one load running. Work runs on the IO scheduler, while
        // results, errors and the loading flag reach the main thread, and doFinally clears the
        // flag after success, error or disposal.
        loadDisposable = fetchCompanies()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingVisible.value = true }
            .doFinally { loadingVisible.value = false }
            .subscribe(
                { companies -> handleCompanies(companies) },
                { error -> postError(error) }
            )
    }

    private fun postError(error: Throwable) {
        errorEvent.value = error
    }

    private fun handleCompanies(companies: List<Company2>) {
        val sortedCompanies = companyTransformer.sortByName(companies)
        // A company is hidden only when root selection is off and isUnassigned is true, and a
        // hidden company cannot be preselected. For example, initialCompanyId 7 with company 7
        // unassigned and root selection off leaves selectedCompany unchanged.
        sortedCompanies.forEach { company ->
            company.visible = allowRootSelection || !company.isUnassigned
            if (company.companyId == selectedParentId && company.visible) {
                selectedCompany.value = company
            }
        }
        allCompanies = sortedCompanies
        companiesByParent = hierarchyMapper.groupByParent(sortedCompanies)
        resetHierarchy()
        updateConfirmEnabled()
    }

    fun refresh() {
        refreshEvent.call()
    }

    fun navigateBack() {
        // While searching, or at the top level, back does not walk the hierarchy; it resets the
        // title and fires refreshEvent for the view.
        if (parentHistory.isNotEmpty() && !searchActive) {
            val previousParentId = parentHistory.removeAt(parentHistory.size - 1)
            val previousParent = allCompanies.firstOrNull { it.companyId == previousParentId }
            if (previousParent != null) {
                title.value = previousParent.name ?: ""
            } else {
                resetTitle()
            }
            showChildren(previousParentId)
            updateBackButton()
            return
        }
        resetTitle()
        refreshEvent.call()
    }

    fun confirmSelection() {
        selectedCompany.value?.let { companyClickEvent.value = it }
    }

    fun updateSearchKeyword(searchKeyword: String) {
        this.searchKeyword = searchKeyword
        applySearchFilter()
    }

    fun startSearch() {
        searchActive = true
        searchActiveState.value = true
        applySearchFilter()
        updateBackButton()
    }

    fun stopSearch() {
        searchActive = false
        searchActiveState.value = false
        publishCurrentCompanies()
        updateBackButton()
    }

    fun selectParent(company: Company2) {
        // The level being left is recorded by the parentId of its first item, so currentCompanies
        // must not be empty here.
        val currentLevelParentId = currentCompanies[0].parentId
        parentHistory.add(currentLevelParentId)
        title.value = company.name ?: ""
        showChildren(company.companyId)
        updateBackButton()
    }

    /**
     * Tapping the selected company again clears the selection, and tapping another company
     * replaces it. Hidden companies are ignored.
     */
    fun toggleCompanySelection(company: Company2) {
        if (!company.visible) return
        if (selectedCompany.value != null) {
            selectedCompany.value?.let { current ->
                if (company.companyId == current.companyId) {
                    selectedCompany.value = null
                } else {
                    selectedCompany.value = company
                }
            }
        } else {
            selectedCompany.value = company
        }
        updateConfirmEnabled()
    }

    private fun attachChildren(company: Company2) {
        companiesByParent[company.companyId]?.let { company.children = it }
    }

    private fun showChildren(parentId: Int) {
        // An id with no entry changes nothing, so the previous list stays. Children and
        // grandchildren are attached so that the adapter can flatten each item with its children
        // and can tell whether a child row can expand.
        companiesByParent[parentId]?.let { children ->
            children.forEach { child ->
                attachChildren(child)
                child.children.forEach(::attachChildren)
            }
            currentCompanies = children
            publishCurrentCompanies()
        }
    }

    private fun resetHierarchy() {
        parentHistory.clear()
        // -1 is the parent id of the top hierarchy level
        showChildren(-1)
    }

    private fun resetTitle() {
        title.value = normalize("organisation")
    }

    private fun updateBackButton() {
        // During a search only the configured flag applies; otherwise back also shows when there
        // is a level to return to. For example, displayBackButton false while one level deep gives
        // true.
        if (searchActive) {
            backButtonVisible.value = displayBackButton
        } else {
            backButtonVisible.value = displayBackButton || parentHistory.isNotEmpty()
        }
    }

    private fun applySearchFilter() {
        // Searches allCompanies across all levels and leaves currentCompanies untouched, so
        // stopSearch can restore the level.
        val filtered = filterUseCase.filterByKeyword(allCompanies, searchKeyword)
        companies.value = filtered
    }

    private fun publishCurrentCompanies() {
        companies.value = currentCompanies
    }

    private fun updateConfirmEnabled() {
        confirmEnabled.value = selectedCompany.value != null
    }

    override fun onCleared() {
        super.onCleared()
        loadDisposable?.dispose()
    }

    fun applyInputData(data: OrganizationsInputDataContainer?) {
        // With a null container, cancel and back are shown, root selection is allowed, there is no
        // bottom offset or preselection, and the action title is the default one.
        selectedParentId = data?.initialCompanyId ?: -1
        cancelButtonVisible.value = data?.shouldDisplayCancelButton ?: true
        actionButtonTitle.value = data?.actionButtonTitle ?: normalize("done_title")
        bottomOffsetVisible.value = data?.shouldAddBottomOffset ?: false
        displayBackButton = data?.shouldDisplayBackButton ?: true
        allowRootSelection = data?.shouldAllowRootCompanySelection ?: true
    }
}
