/*
 * Assembles the driver's quick action list in a fixed order: an optional check-in toggle, an
 * accident report, the trip journal action, then the common actions. The nullable
 * MachineWithPosition decides the checked-in state. The check-in item appears only while the
 * UserAccess session is valid. For example, a checked-out driver with a valid session gets
 * check-in, journal, notifications, settings and support.
 */
package app.quickactions

import app.access.UserAccess
import app.fleet2.MachineWithPosition
import app.i18n.normalize
import app.machines3.VehicleControlAction
import app.machines3.VehicleControlOverviewItem2
import com.tortevio.vallevel.R

class DriverQuickActionMenu(
    private val commonQuickActionMenuUseCase: CommonQuickActionMenuUseCase,
    private val userSettingsService: UserAccess
) {
    /**
     * Both branches share a white title and the arrow icon. A checked-in driver gets a green
     * background, the arrow rotated 180 degrees and a title formatted with the registration
     * number, or with an empty string when registrationNumber is null.
     */
    private fun createDriverCheckInAction(driver: MachineWithPosition?): VehicleControlOverviewItem2 {
        return VehicleControlOverviewItem2().apply {
            titleColorId = R.color.White
            iconImageId = R.drawable.quick_action_arrow_icon
            if (driver != null) {
                title = String.format(normalize("checked_into_vehicle"), driver.registrationNumber.orEmpty())
                type = VehicleControlAction.driverIdLightCheckedIn
                backgroundColorId = R.drawable.rounded_button_driver_light_green
                iconRotationAngle = 180f
            } else {
                title = normalize("check_in_as_driver")
                type = VehicleControlAction.driverIdLightCheckedOut
                backgroundColorId = R.drawable.rounded_button_driver_light_standard
            }
        }
    }

    fun buildQuickActions(driver: MachineWithPosition?): List<VehicleControlOverviewItem2> {
        val quickActionData = mutableListOf<VehicleControlOverviewItem2>()

        // build driver id light action according to checked in/out state
        if (userSettingsService.isSessionValid) {
            quickActionData += createDriverCheckInAction(driver)
        }

        // The accident report is offered only when driver is non-null, whether or not the session
        // is valid.
        if (driver != null) {

            // build accident report action
            quickActionData += VehicleControlOverviewItem2().apply {
                title = normalize("machine_accident_report")
                iconImageId = R.drawable.quick_action_report_accident_icon
                type = VehicleControlAction.reportAccident
            }
        }

        // build send driving journal action
        quickActionData += VehicleControlOverviewItem2().apply {
            title = normalize("send_trip_journal_to_me")
            iconImageId = R.drawable.quick_action_send_icon
            type = VehicleControlAction.sendValleVelEmailForUser
        }

        // add common quick actions
        quickActionData.addAll(commonQuickActionMenuUseCase.buildCommonQuickActions())

        return quickActionData
    }
}
