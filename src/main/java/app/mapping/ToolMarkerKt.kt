/*
 * Prepares Tool objects for the map by jittering their coordinates, setting visibility from the
 * responsible user, building marker adapters and picking a title. adjustCoordinates and
 * updateAccuracyVisibility change the Tool in place. toToolMarker returns getters that read the
 * tool on each access, so later changes to the tool show through.
 */
package app.mapping

import app.fleet2.OperationalState
import app.map.MapDrawableItem
import app.tool.Tool
import com.tortevio.vallevel.R
import kotlin.random.Random

/**
 * Runs only when both coordinates are present. Each call adds a new offset, so repeated calls add
 * up rather than resetting.
 */
fun Tool.adjustCoordinates() {
    val lat = this.position?.latitude
    val lng = this.position?.longitude
    if (lat != null && lng != null) {
        val latOffset = getCoordinateOffsetLat()
        val lngOffset = getCoordinateOffsetLng()
        this.position?.latitude = lat + latOffset
        this.position?.longitude = lng + lngOffset
    }
}

fun getCoordinateOffsetLat(): Double {
    // nextDouble is in [0, 1), so the offset lies in (-0.00005, 0.00005] degrees.
    return (0.5 - Random.nextDouble()) / 10000
}

fun getCoordinateOffsetLng(): Double {
    return (0.5 - Random.nextDouble()) / 10000
}

fun Tool.updateAccuracyVisibility(userPreferencesId: Int?) {
    val responsibleUserId = this.responsibleUser?.id

    // Visible only when both ids are present and equal; a missing id on either side hides the
    // tool.
    if (responsibleUserId == null || userPreferencesId == null || responsibleUserId != userPreferencesId) {
        this.visible = false
    } else {
        this.visible = true
    }
}

/** Converts a Tool to a MapDrawableItem for map display. */
fun Tool.toToolMarker(): MapDrawableItem = object : MapDrawableItem {
    override val id: Int get() = this@toToolMarker.toolId
    override val latitude: Double get() = this@toToolMarker.position?.latitude ?: 0.0
    override val longitude: Double get() = this@toToolMarker.position?.longitude ?: 0.0
    override val title: String get() = this@toToolMarker.getToolMarkerTitle()
    override val snippet: String get() = this@toToolMarker.getToolMarkerTitle()
    override val iconRes: Int
        get() = if (this@toToolMarker.operationalStatus == OperationalState.outOfOrder)
            R.drawable.map_marker_tool_out_of_order
        else
            R.drawable.map_marker_tool
    // statusIcon is null when telvoRo is null.
    override val statusIcon: Int? get() = telvoRo?.signalValue()
    override val radius: Double? get() = this@toToolMarker.position?.accuracy
    override val fillColor: Int? get() = R.color.tool_accuracy_fill_color
    override val strokeColor: Int? get() = R.color.tool_accuracy_stroke_color
    override val tag: Any get() = this@toToolMarker
}

/**
 * Falls back from name to manufacturer to model, skipping null or empty values. The category name
 * is then used if it is non-null, even when empty; otherwise the result is an empty string.
 */
fun Tool.getToolMarkerTitle(): String {
    val toolName = name
    if (!toolName.isNullOrEmpty()) return toolName

    val toolManufacturer = manufacturer
    if (!toolManufacturer.isNullOrEmpty()) return toolManufacturer

    val toolModel = model
    if (!toolModel.isNullOrEmpty()) return toolModel

    category?.name?.let { return it }

    return ""
}

fun Tool.hasValidCoordinates(): Boolean {
    val lat = this@hasValidCoordinates.position?.latitude
    val lng = this@hasValidCoordinates.position?.longitude
    return lat != null && lat != 0.0 && lng != null && lng != 0.0
}

fun Tool.hasExtraInfo(): Boolean {
    return this@hasExtraInfo.responsibleUser != null
}
