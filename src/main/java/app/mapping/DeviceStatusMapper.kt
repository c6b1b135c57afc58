/*
 * Maps each DeviceState to a localized status label and to a background and text color pair for a
 * status tag. Both whens are exhaustive without an else branch, so a new DeviceState value stops
 * compilation until both mappings cover it.
 */
package app.mapping

import app.fleet2.DeviceState
import app.i18n.normalize
import app.machines3.TagColorContainer
import com.tortevio.vallevel.R

val DeviceState.operationalStatusText: String
    get() = when (this) {
        DeviceState.working -> "device_operational_status_working_device".normalize()
        DeviceState.unplugged -> "device_operational_status_unplugged".normalize()
        DeviceState.notInstalled -> "device_operational_status_not_installed".normalize()
        // unknown and unspecified share one label, so the UI cannot tell them apart.
        DeviceState.unknown, DeviceState.unspecified -> "device_operational_status_unknown".normalize()
        DeviceState.lostCommunication -> "device_operational_status_no_communication".normalize()
    }

val DeviceState.operationalStatusColors: TagColorContainer
    get() = when (this) {
        DeviceState.working -> TagColorContainer(R.color.status_success_background_color, R.color.status_success_text_color)
        DeviceState.unplugged, DeviceState.lostCommunication -> TagColorContainer(R.color.status_error_background_color, R.color.status_error_text_color)
        // notInstalled gets warning colors like the unknown states, while its text stays distinct.
        DeviceState.unknown, DeviceState.unspecified, DeviceState.notInstalled -> TagColorContainer(R.color.status_warning_background_color, R.color.status_warning_text_color)
    }
