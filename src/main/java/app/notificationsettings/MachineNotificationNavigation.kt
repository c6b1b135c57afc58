/*
 * Routes the user between notification-settings screens. It opens the options list and the
 * machines list for a result, hands back the user's pick, and swaps in the settings fragment.
 * Option data crosses activities as Gson JSON in intent extras. The machines container and the
 * selected machines instead sit in companion-object fields: they are staged before an activity
 * starts or finishes and read once through the take methods, which clear them. A take made before
 * staging, or a second take, yields null or an empty list.
 */
package app.notificationsettings

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.fleet2.Machine
import app.i18n.replaceFragment
import app.machines3.SelectedUnitHolder
import com.tortevio.unified.mvvm.settings.machinenotificationoptionslist.MachineNotificationOptionsListActivity
import com.tortevio.unified.mvvm.settings.notificationsettings.NotificationSettingsFragment
import com.tortevio.unified.mvvm.settings.notificationsettingsmachineslist.NotificationSettingsMachinesListActivity
import com.google.gson.Gson

class MachineNotificationNavigation {

    companion object {

        // Handed over in memory instead of through the intent extras
        private var pendingSettingsContainer: NotificationSettingsMachinesDataContainer? = null
        /**
         * Defaults to empty, so takePendingMachines returns an empty list rather than null when
         * nothing was staged.
         */
        private var pendingMachines: List<Machine> = emptyList()

        fun openOptionsList(context: Context?, fragment: Fragment,
                           machineNotificationOptionsDataContainer: MachineNotificationOptionsDataContainer) {
            val intent = Intent(context, MachineNotificationOptionsListActivity::class.java)
            putOptionsContainerExtra(intent, machineNotificationOptionsDataContainer)
            // Request code 100 lets the fragment's result handler tell this launch apart from the
            // machines list, which uses 101.
            fragment.startActivityForResult(intent, 100)
        }

        fun finishWithOptionItem(activity: Activity?, machineNotificationOptionItem: SelectedUnitHolder) {
            val intent = Intent()
            putOptionItemExtra(intent, machineNotificationOptionItem)
            // Result code 1000 carries the JSON option item in the extra. With a null activity,
            // nothing is set and nothing finishes.
            activity?.setResult(1000, intent)
            activity?.finish()
        }

        fun getOptionItemExtra(intent: Intent?): SelectedUnitHolder? {
            if (intent == null) {
                return null
            }
            val machineNotificationOptionItemJson = intent.getStringExtra("EXTRA_MACHINE_NOTIFICATION_OPTION_ITEM_KEY")
            // A missing extra makes getStringExtra return null, and Gson turns a null string into
            // a null result.
            return Gson().fromJson(machineNotificationOptionItemJson, SelectedUnitHolder::class.java)
        }

        fun openSettingsMachinesList(context: Context?, fragment: Fragment,
                                    notificationSettingsMachinesDataContainer: NotificationSettingsMachinesDataContainer) {
            val intent = Intent(context, NotificationSettingsMachinesListActivity::class.java)
            // The container stays in memory and never goes on the intent. Staging again before a
            // take replaces the earlier container.
            stagePendingSettingsContainer(notificationSettingsMachinesDataContainer)
            fragment.startActivityForResult(intent, 101)
        }

        fun finishWithSelectedMachines(activity: Activity?, selectedMachinesList: List<Machine>) {
            val intent = Intent()
            // The returned intent stays empty. The machines are staged in the companion even if
            // the activity is null, so the caller must call takePendingMachines after receiving
            // result 1001.
            stagePendingMachines(selectedMachinesList)
            activity?.setResult(1001, intent)
            activity?.finish()
        }

        fun openNotificationSettings(fromFragment: Fragment) {
            fromFragment.replaceFragment(NotificationSettingsFragment())
        }

        fun takePendingSettingsContainer(): NotificationSettingsMachinesDataContainer? {
            val staged = pendingSettingsContainer
            // Clearing right after the read means each staged container is delivered only once.
            pendingSettingsContainer = null
            return staged
        }

        fun takePendingMachines(): List<Machine> {
            val staged = pendingMachines
            pendingMachines = emptyList()
            return staged
        }

        fun getOptionsContainerExtra(intent: Intent?): MachineNotificationOptionsDataContainer? {
            if (intent == null) {
                return null
            }
            val machineNotificationOptionsContainerJson =
                intent.getStringExtra("EXTRA_MACHINE_NOTIFICATION_OPTIONS_DATA_CONTAINER_KEY")
            return Gson().fromJson(
                machineNotificationOptionsContainerJson,
                MachineNotificationOptionsDataContainer::class.java
            )
        }

        private fun stagePendingSettingsContainer(container: NotificationSettingsMachinesDataContainer?) {
            pendingSettingsContainer = container
        }

        private fun stagePendingMachines(machines: List<Machine>?) {
            // A null list is staged as empty, which keeps takePendingMachines non-null.
            pendingMachines = machines ?: emptyList()
        }

        private fun putOptionsContainerExtra(intent: Intent?,
                                           machineNotificationOptionsDataContainer: MachineNotificationOptionsDataContainer
                                            ) {
            // The JSON field names come from the container's SerializedName keys, so the reading
            // side must deserialize into the same class.
            val machineNotificationOptionsContainerJson = Gson().toJson(machineNotificationOptionsDataContainer)
            intent?.putExtra("EXTRA_MACHINE_NOTIFICATION_OPTIONS_DATA_CONTAINER_KEY", machineNotificationOptionsContainerJson)
        }

        private fun putOptionItemExtra(intent: Intent?, machineNotificationOptionItem: SelectedUnitHolder) {
            val machineNotificationOptionItemJson = Gson().toJson(machineNotificationOptionItem)
            intent?.putExtra("EXTRA_MACHINE_NOTIFICATION_OPTION_ITEM_KEY", machineNotificationOptionItemJson)
        }
    }
}
