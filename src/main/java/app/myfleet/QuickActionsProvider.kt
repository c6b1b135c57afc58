/*
 * Builds the list of quick actions. It holds one entry, accident reporting, with its localized
 * title, icon and action type.
 */
package app.myfleet

import app.i18n.normalize
import app.machines3.VehicleControlAction
import app.machines3.VehicleControlOverviewItem2
import com.tortevio.vallevel.R

class QuickActionsProvider {

    fun getQuickActions(): List<VehicleControlOverviewItem2> {
        // A new list is built on every call, so callers can change the result without affecting
        // later calls.
        val quickActions = arrayListOf<VehicleControlOverviewItem2>()

        quickActions.add(
            VehicleControlOverviewItem2().apply {
                title = "machine_accident_report".normalize()
                iconImageId = R.drawable.quick_action_report_accident_icon
                type = VehicleControlAction.reportAccident
            }
        )

        return quickActions
    }
}
