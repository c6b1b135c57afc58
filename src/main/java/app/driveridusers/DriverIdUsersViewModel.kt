/*
 * Backs the driver-ID user picker: it loads the company's drivers on a background thread, sorts
 * them once, and republishes a name-filtered list of option items after every load and keystroke.
 * setInitialInput must run before initialize, because the load reads companyId and each publish
 * marks the item whose id equals selectedUserId. Tapping an item publishes the matching driver
 * through selectedDriverLiveData, errors go to errorEvents, and the inherited dialogVisible flag
 * tracks the load.
 */
package app.driveridusers

import androidx.lifecycle.MutableLiveData
import i18n.normalize as getString
import app.machines3.SelectableItem
import app.mapping.driverIdUserItem
import app.model5.DriverProfile
import app.notifications.repository.NotificationRepository
import app.selectoption.SelectOptionViewModel
import app.users.UserFilter
import app.users.UserSorter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject

class DriverIdUsersViewModel : SelectOptionViewModel() {
    private val driverRepository by inject<NotificationRepository>()
    private val listFilter by inject<UserFilter>()
    private val listMapper by inject<UserSorter>()

    val selectedDriverLiveData = MutableLiveData<DriverProfile?>()
    private var drivers: List<DriverProfile> = emptyList()
    private var companyId: Int? = null
    private var selectedUserId: Int? = null
    private var disposable: Disposable? = null

    fun initialize() {
        emptyVisible.value = true
        footerVisible.value = true
        toastMessage.value = getString("driver_id_users_title")
        heading.value = getString("driver_id_users_search_placeholder")
        messageText.value = null

        loadDrivers()
    }

    /**
     * Null input clears both values, so the load then runs with a null company id.
     */
    fun setInitialInput(inputData: DriverIdUsersInputDataContainer?) {
        companyId = inputData?.companyId
        selectedUserId = inputData?.selectedUserId
    }

    override fun onSearchChanged(searchKeyword: String) {
        // The keyword is stored here and read back through selectedId as the name filter in
        // publishItems().
        selectedId = searchKeyword
        publishItems()
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // Looks the driver up by id using the item's position; no match publishes null, and if ids
        // repeat, the first driver in sorted order wins.
        var driver = drivers.firstOrNull { it.id == optionItem.position }
        // A driver with id -1 is published as no selection
        if (driver?.id == -1) {
            driver = null
        }
        selectedDriverLiveData.value = driver
    }

    private fun loadDrivers() {
        // Disposing first keeps a previous load from delivering after a newer one.
        disposable?.dispose()

        disposable = driverRepository.getMachines(companyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dialogVisible.value = true }
            .doFinally { dialogVisible.value = false }
            .subscribe(
                Consumer(::onDriversLoaded),
                Consumer(::showError)
            )
    }

    private fun onDriversLoaded(drivers: List<DriverProfile>) {
        this.drivers = listMapper.sortUsers(drivers)
        publishItems()
    }

    private fun publishItems() {
        val filteredDrivers = listFilter.filterByName(drivers, selectedId)
        // For example, with selectedUserId 7, only drivers whose id is 7 get a marked item.
        val driverIdUserItems = filteredDrivers.map { driver -> driver.driverIdUserItem(driver.id == selectedUserId) }
        optionItems.value = driverIdUserItems
    }

    private fun showError(error: Throwable) {
        errorEvents.value = error
    }

    override fun loadData() {
        // Do nothing.
    }

    override fun onRefresh() {
        // Do nothing.
    }

    override fun onConfirm() {
        // Do nothing.
    }

    override fun onCleared() {
        super.onCleared()
        // Stops a load that is still running when the view model is cleared.
        disposable?.dispose()
    }
}
