/*
 * Writes and reads three operation tab options as Intent extras, keeping each key in one place so
 * the writer and the reader agree. The boolean getters return false when the intent or the extra
 * is missing. The machine id getter returns null instead, so "not set" stays distinct from any id.
 */
package operationtab

import android.content.Intent

class OperationTabNavigation {
    companion object OperationTabExtras {
        fun putShouldShowMachinesList(data: Intent, shouldShow: Boolean) {
            data.putExtra("EXTRA_OPERATION_TAB_ACTIVITY_SHOULD_SHOW_MACHINES_LIST_KEY",
                shouldShow)
        }

        fun getShouldShowMachinesList(data: Intent?) =
            data?.getBooleanExtra("EXTRA_OPERATION_TAB_ACTIVITY_SHOULD_SHOW_MACHINES_LIST_KEY",
                false) ?: false

        fun putShouldEnableLowBatteryDevicesFilter(data: Intent, shouldEnable: Boolean) {
            data.putExtra("EXTRA_OPERATION_TAB_ACTIVITY_SHOULD_ENABLE_LOW_BATTERY_DEVICES_FILTER_KEY",
                shouldEnable)
        }

        fun getShouldEnableLowBatteryDevicesFilter(data: Intent?) =
            data?.getBooleanExtra("EXTRA_OPERATION_TAB_ACTIVITY_SHOULD_ENABLE_LOW_BATTERY_DEVICES_FILTER_KEY",
                false) ?: false

        fun putMachineIdToShowOnMap(data: Intent, machineId: Int) {
            data.putExtra("EXTRA_OPERATION_TAB_ACTIVITY_MACHINE_ID_TO_SHOW_ON_MAP_KEY",
                machineId)
        }

        fun getMachineIdToShowOnMap(data: Intent?): Int? =
            data?.let {
                // hasExtra is checked first because getIntExtra would return its default of -1 for
                // a missing key. A stored -1 still comes back as -1, not null.
                if (it.hasExtra("EXTRA_OPERATION_TAB_ACTIVITY_MACHINE_ID_TO_SHOW_ON_MAP_KEY"))
                    it.getIntExtra("EXTRA_OPERATION_TAB_ACTIVITY_MACHINE_ID_TO_SHOW_ON_MAP_KEY",
                        -1)
                else
                    null
            }
    }
}
