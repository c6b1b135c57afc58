/*
 * Turns a decommission status into its localized label, and only the damaged status also looks at
 * the vehicle state.
 */
package app.mapping

import app.fleet2.DecommissionStatus
import app.fleet2.VehicleState
import app.i18n.normalize

fun DecommissionStatus.toDetailedStatusLabel(vehicleState: VehicleState?): String = when (this) {
    DecommissionStatus.deregistered -> normalize("machine_operational_status_deregistered")
    DecommissionStatus.decommissioned -> normalize("machine_operational_status_decommissioned")
    DecommissionStatus.inspectionDrivingBan -> normalize("machine_operational_status_inspection_driving_ban")
    // Damage on a vehicle that is still operational is labelled as noted, and any other or null
    // state gives the damaged label.
    DecommissionStatus.damaged -> if (vehicleState == VehicleState.operational) {
        normalize("machine_operational_status_noted")
    } else {
        normalize("machine_operational_status_damaged")
    }
    DecommissionStatus.unspecified -> normalize("machine_operational_status_unknown")
}
