/*
 * Builds the driver dialogs on top of MessageManager. Each method looks up localized text through
 * normalize and fills any placeholders with String.format. It then passes the text and the
 * caller's lambdas to a single MessageManager call. No state is kept between calls; the only field
 * is the injected manager.
 */
package app.driver.dialog

import android.content.Context
import app.dialog.MessageActionItem
import app.dialog.MessageManager
import app.i18n.normalize
import org.koin.core.component.KoinComponent

class DriverDialogsImpl(
    private val messageManager: MessageManager,
) : DriverDialogs, KoinComponent {

    override fun showLogoutCurrentDriverDialog(
        context: Context,
        currentDriverName: String,
        vehicleRegNum: String,
        onConfirm: () -> Unit,
        onCancel: () -> Unit
    ) {
        // The driver name is passed twice and the registration number once, so the localized
        // template takes three placeholders in that order: name, registration, name.
        val message = normalize("logout_current_driver").format(
            currentDriverName,
            vehicleRegNum,
            currentDriverName
        )
        messageManager.showYesNoMessage(
            context,
            normalize("warning"),
            message,
            onConfirm,
            onCancel
        )
    }

    override fun showFilterDialog(
        context: Context,
        showDriverIdLightOption: Boolean,
        onDriverIdLight: () -> Unit,
        onBusy: () -> Unit,
        onFree: () -> Unit,
        onAll: () -> Unit
    ) {
        val driverIdLightItem = MessageActionItem(
            normalize("driver_id_light_disable_filtering_by_radius"),
            onDriverIdLight
        )
        val busyItem = MessageActionItem(
            normalize("busy"),
            onBusy
        )
        val freeItem = MessageActionItem(
            normalize("free"),
            onFree
        )
        val allItem = MessageActionItem(
            normalize("all"),
            onAll
        )

        // When the radius-disabling item is shown it comes first, giving four items; otherwise
        // only busy, free and all remain, in that order.
        val items = mutableListOf<MessageActionItem>().apply {
            if (showDriverIdLightOption) {
                add(driverIdLightItem)
            }
            addAll(listOf(busyItem, freeItem, allItem))
        }

        // Tapping outside does not dismiss this dialog; the last argument is passed as null.
        messageManager.showActionItemsMessage(
            context,
            normalize("choose_filter"),
            items,
            cancelableOnTouchOutside = false,
            null
        )
    }

    override fun showLocationServiceDialog(
        context: Context,
        onFirst: () -> Unit,
        onSecond: () -> Unit,
        onThird: () -> Unit,
        onFourth: () -> Unit
    ) {
        // The callbacks are not bound in order: onSecond goes to confirm, onFirst to cancel,
        // onThird to retry and onFourth to back, so reordering or renaming them changes which
        // button runs which action.
        messageManager.showFourButtonMessage(
            context = context,
            title = normalize("warning"),
            description = normalize("driver_light_enable_location_service"),
            confirmAction = onSecond,
            cancelAction = onFirst,
            retryAction = onThird,
            backAction = onFourth
        )
    }

    override fun showSetAsDriverDialog(
        context: Context,
        vehicleRegNum: String,
        onConfirm: () -> Unit,
        onCancel: () -> Unit
    ) {
        val message = normalize("set_as_driver_confirmation").format(vehicleRegNum)
        messageManager.showYesNoMessage(
            context,
            "",
            message,
            onConfirm,
            onCancel
        )
    }

    override fun showEnableLocationDialog(
        context: Context,
        onConfirm: () -> Unit,
        onCancel: () -> Unit
    ) {
        // The confirm action goes to the OK button and the cancel action to the settings button.
        messageManager.showOkSettingsMessage(
            context,
            normalize("warning"),
            normalize("driver_light_enable_location_service"),
            onOkClick = onConfirm,
            onSettingsClick = onCancel
        )
    }
}
