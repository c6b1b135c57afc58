/*
 * Maps a vehicle state to its status tag text and its background and text colour pair. Labels come
 * from normalize keys, and unknown and unspecified share one label. Colours follow success,
 * warning and error levels. Only an operational vehicle with no decommission details gets success,
 * while any detail drops it to warning.
 */
package app.mapping

import app.fleet2.DecommissionStatus
import app.fleet2.VehicleState
import app.i18n.normalize
import app.machines3.TagColorContainer
import com.tortevio.vallevel.R

fun VehicleState.toStatusLabel(): String = when (this) {
    VehicleState.operational -> normalize("machine_operational_status_operational")
    VehicleState.nonOperational -> normalize("machine_operational_status_not_operational")
    VehicleState.oldVehicle -> normalize("machine_operational_status_old_vehicle")
    VehicleState.unknown -> normalize("machine_operational_status_unknown")
    VehicleState.unspecified -> normalize("machine_operational_status_unknown")
}

/**
 * The details list matters only for operational vehicles, and every other state ignores it.
 */
fun VehicleState.toStatusColors(operationalStatusDetailsList: List<DecommissionStatus>): TagColorContainer = when (this) {
    VehicleState.operational -> {
        if (operationalStatusDetailsList.isEmpty()) {
            TagColorContainer(
                backgroundColorId = R.color.status_success_background_color,
                textColorId = R.color.status_success_text_color,
            )
        } else {
            TagColorContainer(
                backgroundColorId = R.color.status_warning_background_color,
                textColorId = R.color.status_warning_text_color,
            )
        }
    }
    // Non-operational and old vehicles both show the error colours.
    VehicleState.nonOperational -> TagColorContainer(
        backgroundColorId = R.color.status_error_background_color,
        textColorId = R.color.status_error_text_color,
    )

    VehicleState.oldVehicle -> TagColorContainer(
        backgroundColorId = R.color.status_error_background_color,
        textColorId = R.color.status_error_text_color,
    )

    // Unknown and unspecified both use the warning colours, as does an operational vehicle with
    // details.
    VehicleState.unknown -> TagColorContainer(
        backgroundColorId = R.color.status_warning_background_color,
        textColorId = R.color.status_warning_text_color,
    )
    VehicleState.unspecified -> TagColorContainer(
        backgroundColorId = R.color.status_warning_background_color,
        textColorId = R.color.status_warning_text_color,
    )
}
