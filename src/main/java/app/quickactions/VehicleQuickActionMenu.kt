/*
 * Assembles the vehicle quick action list: my car and locations first, then a rental car action
 * only when the session's machine is a car benefit type, then the common actions. With no session
 * or no machine, the list is my car, locations, notifications, settings and support.
 */
package app.quickactions

import app.access.UserAccess
import app.i18n.normalize
import app.machines3.VehicleControlAction
import app.machines3.VehicleControlOverviewItem2
import app.mapping.isCarBenefitType
import com.tortevio.vallevel.R

class VehicleQuickActionMenu(
    private val commonQuickActionMenuUseCase: CommonQuickActionMenuUseCase,
    private val userSettingsService: UserAccess
) {
    fun buildQuickActions(): List<VehicleControlOverviewItem2> {
        val quickActionData = mutableListOf<VehicleControlOverviewItem2>()

        // build your car action
        quickActionData += VehicleControlOverviewItem2().apply {
            title = normalize("my_car")
            type = VehicleControlAction.velvoRio
        }
        // build locations action
        quickActionData += VehicleControlOverviewItem2().apply {
            title = normalize("locations")
            type = VehicleControlAction.createLocation
        }

        // build rentals action
        val session = userSettingsService.userSession
        val machine = session?.machine
        if (session != null && machine != null && machine.isCarBenefitType()) {
            quickActionData += VehicleControlOverviewItem2().apply {
                title = normalize("rental_car")
                iconImageId = R.drawable.quick_action_rental_icon
                type = VehicleControlAction.rentalCar
            }
        }

        // add common quick actions
        quickActionData.addAll(commonQuickActionMenuUseCase.buildCommonQuickActions())

        return quickActionData
    }
}
