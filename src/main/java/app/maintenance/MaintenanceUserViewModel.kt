/*
 * Loads the users tied to the input machine, lets the user search them, and reports the chosen one
 * as a one-shot event. setMaintenanceInput should run before loadInitialState, because loadUsers
 * reads filterParams and publishUsers reads selectedUser. Fetched users are sorted, the current
 * user is moved to the top with a "set myself" label, and the result is kept in users. Every
 * search change or fetch re-filters that list by the keyword held in selectedId and rebuilds
 * optionItems.
 */
package app.maintenance

import app.access.UserAccess
import app.fleet2.Machine
import app.i18n.normalize
import app.inspection.VehicleControlUsersListInputDataContainer
import app.machines3.SelectableItem
import app.mapping.wrapItem
import app.model3.MachineWithIds
import app.selectoption.SelectOptionViewModel
import app.users2.UserFilter
import app.users2.UserSorter
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MaintenanceUserViewModel : SelectOptionViewModel() {
    /**
     * Holds the in-flight user request so it can be cancelled on reload or clear.
     */
    private var disposable: Disposable? = null

    @get:JvmName("profileServiceValue")
    private val profileService: VehicleApi by inject()
    @get:JvmName("userServiceValue")
    private val userService: UserAccess by inject()
    @get:JvmName("filterServiceValue")
    private val filterService: UserSorter by inject()
    @get:JvmName("listServiceValue")
    private val listService: UserFilter by inject()

    private val selectedUserLiveData = SingleLiveEvent<MachineWithIds>()
    private var filterParams = Machine()

    private var users: List<MachineWithIds> = emptyList()

    /**
     * Sentinel id: when no user is selected, publishUsers compares against -1, so only an item
     * with id -1 would be marked; clicking such an item emits null.
     */
    private val noUserId = -1

    fun getSelectedUserLiveData() = selectedUserLiveData

    /**
     * User marked as selected in the option list.
     */
    private var selectedUser: MachineWithIds? = null

    fun setMaintenanceInput(input: VehicleControlUsersListInputDataContainer?) {
        // A null input clears the selection and falls back to an empty Machine filter.
        selectedUser = input?.selectedUser
        filterParams = input?.machine ?: Machine()
    }

    fun loadInitialState() {
        toastMessage.value = "select_user".normalize()
        refreshing.value = true
        footerVisible.value = true
        emptyVisible.value = true
        heading.value = "users_search_placeholder".normalize()
        loadUsers()
    }

    override fun loadData() = Unit
    override fun onRefresh() = Unit

    override fun onConfirm() = Unit

    private fun getFilterService() = filterService
    private fun getUserService() = userService

    private fun getProfileService() = profileService

    private fun getListService() = listService
    private fun getCurrentUser() = getUserService().getUser()

    /**
     * The keyword is stored in selectedId and applied by publishUsers to the cached list without
     * refetching.
     */
    override fun onSearchChanged(searchKeyword: String) {
        selectedId = searchKeyword
        publishUsers()
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // The clicked item's position is matched against user ids, so wrapItem is relied on to
        // carry the id there.
        val selectedUser = users.find { it.id == optionItem.position }
        val selectedMaintenanceUser = if (selectedUser?.id == noUserId) {
            null
        } else {
            // The current user's own instance is preferred when it was picked
            val user = getCurrentUser()
            // Yields null when no user matched, because the fallback is the missing selectedUser.
            user?.takeIf { it.id == selectedUser?.id } ?: selectedUser
        }
        selectedUserLiveData.value = selectedMaintenanceUser
    }

    private fun loadUsers() {
        // Cancelling the previous subscription ensures only the latest response reaches
        // applyUsers.
        disposable?.dispose()
        disposable = getProfileService()
            .getEquipment(filterParams.machineId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dialogVisible.value = true }
            .doFinally { dialogVisible.value = false }
            .subscribe(
                ::applyUsers,
                ::postError
            )
    }

    private fun postError(e: Throwable) {
        errorEvents.value = e
    }

    private fun applyUsers(listMutable: List<MachineWithIds>) {
        val list = getFilterService().sortUsers(listMutable).toMutableList()
        val user1 = getCurrentUser()
        user1?.let {
            // Drops the fetched copy of the current user so it appears only once, at index 0.
            list.removeAll { filterUser -> filterUser.id == it.id }
            it.name = "${"maintenance_set_myself".normalize()} (${it.name.orEmpty()})"
            list.add(0, it)
        }
        users = list
        publishUsers()
    }

    private fun publishUsers() {
        val filterUser = getListService().filterUsers(
            usersList = users,
            keyword = selectedId
        )
        val user = selectedUser
        // Example: a selectedUser with id 7 marks only the item whose id is 7.
        val selectedUser: Int = user?.id ?: noUserId
        optionItems.value = filterUser.map { machine ->
            machine.wrapItem(machine.id == selectedUser)
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }
}
