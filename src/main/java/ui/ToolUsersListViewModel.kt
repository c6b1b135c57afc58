/*
 * Loads a company's tool users, can put a "not assigned" entry first, filters them by the search
 * text and publishes them as selectable options. setInput must run before initialize or refresh,
 * because both load with the stored companyId. Results land in users, which search changes
 * re-filter without reloading. A single Disposable tracks the load and is disposed on each new
 * load and when the model is cleared.
 */
package ui

import androidx.lifecycle.MutableLiveData
import app.api.tool.ToolApi
import app.i18n.normalize
import app.machines3.SelectableItem
import app.mapping.wrapItem
import app.model3.MachineWithIds
import app.selectoption.SelectOptionViewModel
import app.users2.UserFilter
import app.users2.UserSorter
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ToolUsersListViewModel : SelectOptionViewModel() {

    val toolsRepository: ToolApi by inject()
    val userOptionsBuilder: UserFilter by inject()
    val usersFilter: UserSorter by inject()

    /**
     * -1 marks a missing input value, and it is also the id given to the "not assigned" entry.
     */
    private var currentUserId: Int = -1
    private var companyId: Int = -1
    private var shouldAddUnassignedUser: Boolean = false
    private var isInitialLoad: Boolean = true

    private val users = ArrayList<MachineWithIds>()
    private var searchJob: Disposable? = null

    val selectedUser: MutableLiveData<MachineWithIds?> = MutableLiveData()
    val userOptionsState: MutableLiveData<ToolUsersListDataContainer> = MutableLiveData()

    fun setInput(data: ToolUsersListInputDataContainer?, isInitialLoad: Boolean) {
        currentUserId = data?.currentUserId ?: -1
        companyId = data?.companyId ?: -1
        shouldAddUnassignedUser = data?.shouldAddUnassignedUser ?: false
        this.isInitialLoad = isInitialLoad
    }

    fun initialize() {
        // Texts and visibility flags are set only on the first load, so a later initialize keeps
        // whatever they already hold.
        if (isInitialLoad) {
            emptyVisible.value = true
            footerVisible.value = true
            toastMessage.value = normalize("tool_responsible_users_title")
            heading.value = normalize("users_search_placeholder")
        }

        messageText.value = null

        loadUsers(companyId, false)
    }

    fun refresh() {
        loadUsers(companyId, false)
    }

    override fun onSearchChanged(searchKeyword: String) {
        // Only the keyword changes; filtering reruns over the users already loaded, and the
        // published state asks for a scroll to top.
        selectedId = searchKeyword

        publishOptions(true)
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // Options are matched to users by comparing the option's position with the user id.
        val selectedUser: MachineWithIds? = users.find { user ->
            user.id == optionItem.position
        }
        // The "not assigned" entry selects no user
        this.selectedUser.value = if (selectedUser?.id != -1) selectedUser else null
    }

    override fun loadData() { }

    override fun onRefresh() { }

    override fun onConfirm() { }

    override fun onCleared() {
        super.onCleared()
        searchJob?.dispose()
    }

    private fun loadUsers(companyId: Int, clearSearch: Boolean) {
        // Disposing the previous request stops an older response from overwriting the result of a
        // newer one.
        searchJob?.dispose()
        searchJob = toolsRepository.listToolLinks(companyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dialogVisible.value = true }
            .doFinally { dialogVisible.value = false }
            .subscribe(
                { result -> applyUsers(result, clearSearch) },
                { error -> postError(error) }
            )
    }

    private fun applyUsers(result: List<MachineWithIds>, clearSearch: Boolean) {
        // The list is replaced only once sorting is done, and the "not assigned" entry goes in
        // ahead of the sorted users, so it stays first.
        val sortedUsers: List<MachineWithIds> = usersFilter.sortUsers(result)
        users.clear()

        if (shouldAddUnassignedUser)
            users.add(createNotAssignedOption())

        users.addAll(sortedUsers)
        publishOptions(clearSearch)
    }

    private fun createNotAssignedOption(): MachineWithIds {
        val option = MachineWithIds()
        option.id = -1
        option.name = normalize("not_assigned")
        return option
    }

    private fun publishOptions(clearSearch: Boolean) {
        userOptionsState.value = ToolUsersListDataContainer(
            userOptionsList = buildUserOptions(),
            shouldScrollToTop = clearSearch
        )
    }

    /**
     * Marks the entry whose id equals currentUserId. When the input had no user, both are -1, so
     * the "not assigned" entry is the one marked.
     */
    private fun buildUserOptions(): List<SelectableItem> =
        userOptionsBuilder.filterUsers(users, selectedId).map { user ->
            user.wrapItem(currentUserId == user.id)
        }

    /**
     * Errors only go to errorEvents; users keeps its previous contents.
     */
    private fun postError(error: Throwable) {
        errorEvents.value = error
    }
}
