/*
 * Backs a searchable single-choice list of admin users built on SelectOptionViewModel.
 * applyInputData must run before initializeScreen, because initializeScreen sets the screen texts
 * and flags and then fetches users using the stored registration number and device code. Fetched
 * users are sorted once and kept in adminUsers. Each search keyword is then stored in selectedId,
 * and the filtered list is rewrapped into optionItems. Tapping an option publishes the matching
 * user through selectedUser, and clearing the view model disposes the fetch subscription.
 */
package adminusers

import androidx.lifecycle.MutableLiveData
import app.i18n.normalize
import app.machines3.SelectableItem
import app.mapping.wrapItem
import app.model3.MachineWithIds
import app.repository.MachineApi
import app.selectoption.SelectOptionViewModel
import app.users2.UserFilter
import app.users2.UserSorter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject

class AdminUsersListViewModel : SelectOptionViewModel() {

    private val repository: MachineApi by inject()
    private val listUseCase: UserFilter by inject()
    private val filterUseCase: UserSorter by inject()
    private var disposable: Disposable? = null
    val selectedUser = MutableLiveData<MachineWithIds?>()

    private var adminUsers = emptyList<MachineWithIds>()

    private var registrationNumber: String? = null

    private var deviceCode: String? = null

    fun initializeScreen() {
        emptyVisible.value = true
        footerVisible.value = true
        toastMessage.value = normalize("select_administrator_title")
        heading.value = normalize("select_administrator_search_placeholder")
        refreshing.value = true
        messageText.value = null
        loadAdminUsers()
    }

    fun applyInputData(input: AdminUsersListInputDataContainer?) {
        registrationNumber = input?.registrationNumber
        deviceCode = input?.deviceCode
    }

    override fun loadData() {
    }

    override fun onRefresh() {
    }

    override fun onConfirm() {
    }

    override fun onSearchChanged(searchKeyword: String) {
        // The search text is kept in selectedId, which refreshOptions passes as the filter
        // keyword.
        selectedId = searchKeyword
        refreshOptions()
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // Finds the user whose id equals the option's position, and selectedUser becomes null if
        // none matches.
        selectedUser.value = adminUsers.firstOrNull { it.id == optionItem.position }
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }

    private fun loadAdminUsers() {
        // Drops any earlier fetch so that only the latest result is applied.
        disposable?.dispose()
        disposable = repository.getDriverMachines(registrationNumber, deviceCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dialogVisible.value = true }
            .doFinally { dialogVisible.value = false }
            .subscribe(
                { adminUsersList -> applyAdminUsers(adminUsersList) },
                { error -> showError(error) }
            )
    }

    private fun applyAdminUsers(adminUsers: List<MachineWithIds>) {
        // Users are sorted once here, and later searches only filter this sorted list.
        this.adminUsers = filterUseCase.sortUsers(adminUsers)
        refreshOptions()
    }

    private fun refreshOptions() {
        // Every item is wrapped as unselected.
        optionItems.value = listUseCase.filterUsers(adminUsers, selectedId)
            .map { it.wrapItem(false) }
    }

    private fun showError(error: Throwable) {
        errorEvents.value = error
    }
}
