/*
 * Maps each OperationalState2 to a coloured state icon and a localized text. Both mappings leave
 * outOfOrder and unspecified without a value. Callers such as the distance-unit selection items
 * use the two together, so the branches should stay in step.
 */
package app.mapping

import app.fleet2.OperationalState2
import app.i18n.normalize
import com.tortevio.vallevel.R

fun OperationalState2.stateIcon(): Int? {
    return when (this) {
        OperationalState2.operational -> R.drawable.icon_state_green
        OperationalState2.operationalDamage -> R.drawable.icon_state_yellow
        OperationalState2.damage -> R.drawable.icon_state_red
        // These two states have no icon, so callers must handle null and show nothing.
        OperationalState2.outOfOrder, OperationalState2.unspecified -> null
    }
}

fun OperationalState2.stateText(): String? {
    return when (this) {
        OperationalState2.operational -> normalize("machine_accident_vehicle_operational_state")
        OperationalState2.operationalDamage -> normalize("machine_accident_vehicle_operational_damage_state")
        OperationalState2.damage -> normalize("machine_accident_vehicle_damage_state")
        // Null here matches the null icon above; a caller such as the selection item turns it into
        // empty text.
        OperationalState2.outOfOrder, OperationalState2.unspecified -> null
    }
}
