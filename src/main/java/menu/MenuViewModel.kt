/*
 * Keeps the current list of menu items in LiveData so that observers get each newly set list.
 * Because of setValue, setMenuItems must be called on the main thread.
 */
package menu

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.machines3.VehicleControlOverviewItem2 as VehicleControlOverviewItem
import org.koin.core.component.KoinComponent

class MenuViewModel : ViewModel(), KoinComponent {

    val menuItems: MutableLiveData<List<VehicleControlOverviewItem>> = MutableLiveData()

    fun setMenuItems(menuItemsList: List<VehicleControlOverviewItem>) {
        this.menuItems.setValue(menuItemsList)
    }

}
