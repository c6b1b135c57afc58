/*
 * Builds the quick actions that both the driver and the vehicle menus append: notifications,
 * settings and support, always in that order. Titles come from normalize keys and icons from
 * drawables. Each call creates fresh items. Koin resolves the injected UserAccess and SupportChat
 * lazily, on first use.
 */
package app.quickactions

import app.access.UserAccess
import app.i18n.normalize
import app.machines3.VehicleControlAction
import app.machines3.VehicleControlOverviewItem2
import app.support.intercom.SupportChat
import com.tortevio.vallevel.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CommonQuickActionMenuUseCase : KoinComponent {
    private val driverService: SupportChat by inject()
    private val userSettings: UserAccess by inject()


    fun buildCommonQuickActions(): List<VehicleControlOverviewItem2> {
        val quickActionData = mutableListOf<VehicleControlOverviewItem2>()

        // build notification
        quickActionData += VehicleControlOverviewItem2().apply {
            title = normalize("notifications")
            iconImageId = R.drawable.quick_action_notifications_icon
            type = VehicleControlAction.notifications
            badgeNumber = userSettings.userId
        }

        // build settings
        quickActionData += VehicleControlOverviewItem2().apply {
            title = normalize("settings_title")
            iconImageId = R.drawable.quick_action_settings_icon
            type = VehicleControlAction.settings
        }

        // build support
        quickActionData += VehicleControlOverviewItem2().apply {
            title = normalize("support_title")
            iconImageId = R.drawable.quick_action_support_icon
            type = VehicleControlAction.support
            // The support badge is the unread count at build time, so the list must be rebuilt to
            // show newer messages.
            badgeNumber = driverService.getUnreadCount()
        }

        return quickActionData
    }

}
