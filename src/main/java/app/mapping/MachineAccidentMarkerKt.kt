/*
 * Adapts an Accident to MapDrawableItem with a fixed title and icon, and each getter reads the
 * accident on access.
 */
package app.mapping

import app.accident.Accident
import app.i18n.normalize
import app.map.MapDrawableItem
import com.tortevio.vallevel.R

/** Converts Accident to a MapDrawableItem for map display. */
fun Accident.toMachineAccidentMarker(): MapDrawableItem = object : MapDrawableItem {
    override val id: Int get() = this@toMachineAccidentMarker.id
    // A missing latitude or longitude becomes 0.0 rather than null.
    override val latitude: Double get() = this@toMachineAccidentMarker.latitude ?: 0.0
    override val longitude: Double get() = this@toMachineAccidentMarker.longitude ?: 0.0
    override val title: String get() = normalize("machine_accident_place")
    override val snippet: String
        get() = ""
    override val iconRes: Int get() = R.drawable.icon_map_machine_accident
    // No status icon, radius or colors are given, and tag returns the Accident itself.
    override val statusIcon: Int? get() = null
    override val radius: Double? get() = null
    override val fillColor: Int? get() = null
    override val strokeColor: Int? get() = null
    override val tag: Any get() = this@toMachineAccidentMarker
}
