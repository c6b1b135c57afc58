/*
 * Backs a picker with a users tab and a vehicles tab. It turns a chosen MachineWithIds or Machine
 * into a HomeLocation posted on homeLocation, and it exposes whether search is visible and the
 * search keyword. Call setCurrentHomeLocation before loadTabs so that tabIndex points at the tab
 * matching the current location's type. Selecting a tab reads that tab's ObjectType from anObject
 * and posts it on selectedType.
 */
package app.tools.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.fleet2.Machine
import app.fleet2.ObjectType
import app.model3.MachineWithIds
import app.paging.PagingTabItem
import app.tool.HomeLocation
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent

class ToolHomeLocationsViewModel : ViewModel(), KoinComponent {

    val tabs = MutableLiveData<List<PagingTabItem>>()
    val searchVisible = MutableLiveData<Boolean>()
    val searchKeyword = MutableLiveData<String>()
    /**
     * The setter is private, but the MutableLiveData itself is public, so callers cannot replace
     * it yet can still set its value.
     */
    var selectedTabIndex = MutableLiveData<Int>()
        private set
    val homeLocation = MutableLiveData<HomeLocation>()

    val selectedType = SingleLiveEvent<ObjectType>()
    val tabIndex = SingleLiveEvent<Int>()

    private var currentHomeLocation = HomeLocation()

    /**
     * These are kept as fields so indexOf in findSelectedTabIndex matches the same instances that
     * loadTabs puts into tabs.
     */
    private val userTab = PagingTabItem(app.i18n.normalize("tool_users_tab"), ObjectType.user)
    private val vehicleTab = PagingTabItem(app.i18n.normalize("tool_vehicles_tab"), ObjectType.vehicle)

    /**
     * Copies id and name and sets type to user; all other HomeLocation fields keep their defaults.
     */
    private fun userToHomeLocation(user: MachineWithIds): HomeLocation {
        val homeLocation = HomeLocation()
        homeLocation.homeLocationId = user.id
        homeLocation.name = user.name
        homeLocation.type = ObjectType.user
        return homeLocation
    }

    /**
     * The vehicle's machineId becomes the id and its description becomes the name.
     */
    private fun vehicleToHomeLocation(vehicle: Machine): HomeLocation {
        val homeLocation = HomeLocation()
        homeLocation.homeLocationId = vehicle.machineId
        homeLocation.name = vehicle.description
        homeLocation.type = ObjectType.vehicle
        return homeLocation
    }

    /**
     * With tabs [user, vehicle] and a current type of vehicle, this returns 1. Any other type, or
     * tabs not yet loaded, gives 0.
     */
    private fun findSelectedTabIndex() = tabs.value?.let { tabs ->
        when (currentHomeLocation.type) {
            ObjectType.user -> tabs.indexOf(userTab)
            ObjectType.vehicle -> tabs.indexOf(vehicleTab)
            else -> 0
        }
    } ?: 0

    /*--------------------SEARCH--------------------*/

    fun showSearch() = searchVisible.setValue(true)

    fun hideSearch() = searchVisible.setValue(false)

    /*--------------------TABS--------------------*/

    fun loadTabs() {
        tabs.setValue(listOf(userTab, vehicleTab))
        tabIndex.setValue(findSelectedTabIndex())
    }

    /**
     * Posts null when anObject is not an ObjectType, does nothing before loadTabs, and throws for
     * an index outside the tab list.
     */
    fun selectTab(index: Int) {
        tabs.value?.let { tabs ->
            selectedType.setValue(tabs[index].anObject as? ObjectType)
        }
    }

    fun setSearchKeyword(searchKeyword: String) = this.searchKeyword.setValue(searchKeyword)

    fun updateUserHomeLocation(user: MachineWithIds) {
        homeLocation.setValue(userToHomeLocation(user))
    }

    fun updateVehicleHomeLocation(vehicle: Machine) {
        homeLocation.setValue(vehicleToHomeLocation(vehicle))
    }

    fun setSelectedTabIndex(index: Int) {
        selectedTabIndex.setValue(index)
    }

    /**
     * Does the same as setSelectedTabIndex and writes the same LiveData.
     */
    fun setSelectedTabPosition(index: Int) {
        selectedTabIndex.setValue(index)
    }

    fun setCurrentHomeLocation(currentHomeLocation: HomeLocation) {
        this.currentHomeLocation = currentHomeLocation
    }


}
