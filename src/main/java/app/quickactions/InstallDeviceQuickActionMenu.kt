/*
 * Builds a quick action list led by the install device action, followed by a create-account invite
 * only for trial accounts, then the common actions from CommonQuickActionMenuUseCase, in that
 * order.
 */
package app.quickactions

import app.access.UserAccess
import app.i18n.normalize
import app.machines3.VehicleControlAction
import app.machines3.VehicleControlOverviewItem2
import com.tortevio.vallevel.R

class InstallDeviceQuickActionMenu(
    private val commonQuickActionMenuUseCase: CommonQuickActionMenuUseCase,
    private val userSettingsService: UserAccess
) {
    fun buildQuickActions(): List<VehicleControlOverviewItem2> {
        val quickActionData = mutableListOf<VehicleControlOverviewItem2>()

        // build install device action
        quickActionData += VehicleControlOverviewItem2().apply {
            title = normalize("install_device_title")
            iconImageId = R.drawable.quick_action_plus_icon
            type = VehicleControlAction.albeRia
        }

        // build invite user action
        if (userSettingsService.isTrialAccount) {
            quickActionData += VehicleControlOverviewItem2().apply {
                title = normalize("create_account_invite_user_title")
                iconImageId = R.drawable.quick_action_invite_user_icon
                type = VehicleControlAction.createAccount
            }
        }

        // add common quick actions
        quickActionData.addAll(commonQuickActionMenuUseCase.buildCommonQuickActions())

        return quickActionData
    }
}
