package app.dravitra

import androidx.lifecycle.MutableLiveData
import i18n.getString
import app.machines3.SelectableItem
import mapping.driverIdUserItem
import app.model5.DriverProfile
import app.notifications.repository.NotificationRepository
import app.selectoption.SelectOptionViewModel
import app.users.UserFilter
import app.users.UserSorter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.core.component.inject

/**
 * Lists the drivers of one company, filters them by the search text, and marks the one whose id
 * equals selectedUserId.
 */
class DraviTraViewModel : SelectOptionViewModel() {
    private val driverRepository by inject<NotificationRepository>()
    private val listFilter by inject<UserFilter>()
    private val listMapper by inject<UserSorter>()

    val selectedDriverLiveData = MutableLiveData<DriverProfile?>()
    private var drivers: List<DriverProfile> = emptyList()
    private var companyId: Int? = null
    private var selectedUserId: Int? = null
    private var disposable: Disposable? = null

    fun initialize() {
        emptyVisibility.n(true)
        footerVisibility.n(true)
        titleText.n(getString("driver_id_users_title"))
        placeholderText.n(getString("driver_id_users_search_placeholder"))
        messageText.n(null)

        loadDrivers()
    }

    /**
     * Call this before initialize(), because loadDrivers() reads companyId at that point.
     */
    fun setInitialInput(inputData: DraviTraInputDataContainer?) {
        companyId = inputData?.companyId
        selectedUserId = inputData?.selectedUserId
    }

    override fun onSearchChanged(searchKeyword: String) {
        // The keyword is stored here and read back through getSelectedId() as the name filter in
        // publishItems().
        setSelectedId(searchKeyword)
        publishItems()
    }

    override fun onOptionSelected(optionItem: SelectableItem) {
        // An option's position holds a driver id. If no driver matches, null is published as no
        // selection.
        var driver = drivers.firstOrNull { it.id == optionItem.getPosition() }
        // A driver with id -1 is published as no selection
        if (driver?.id == -1) {
            driver = null
        }
        selectedDriverLiveData.n(driver)
    }

    private fun loadDrivers() {
        // Drop any earlier load, so that only the latest request replaces drivers.
        disposable?.dispose()

        disposable = driverRepository.getMachines(companyId)
            .K(Schedulers.b())
            .B(AndroidSchedulers.a())
            .n { dialogVisibility.n(true) }
            .o { dialogVisibility.n(false) }
            .H(
                Consumer(::onDriversLoaded),
                Consumer(::showError)
            )
    }

    private fun onDriversLoaded(drivers: List<DriverProfile>) {
        // The sorted full list is kept, so each search filters it again without reloading.
        this.drivers = listMapper.sortUsers(drivers)
        publishItems()
    }

    private fun publishItems() {
        val filteredDrivers = listFilter.filterByName(drivers, getSelectedId())
        val driverIdUserItems = filteredDrivers.map { driver -> driverIdUserItem(driver, driver.id == selectedUserId) }
        optionItems.n(driverIdUserItems)
    }

    private fun showError(error: Throwable) {
        errorEvents.n(error)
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
        // Stop a pending load, so no callback runs after the view model is cleared.
        disposable?.dispose()
    }
}
