/*
 * Adapts a machine with a position to the map: a marker item, a Location, a status label and a
 * position check. The marker icon is chosen in priority order: tool category first, then
 * communication warning, then stopped. Next comes the idle icon when heading or speed is missing
 * or speed is below the threshold. Otherwise it is one of sixteen direction icons. Missing
 * coordinates become 0.0, which hasPosition treats as absent.
 */
package app.mapping

import android.location.Location
import app.fleet2.MachineRunState
import app.fleet2.MachineWithPosition
import app.fleet2.VehicleCategory
import app.i18n.normalize
import app.map.MapDrawableItem
import com.tortevio.vallevel.R

/**
 * Adapts this machine to a [MapDrawableItem]; [explicitIcon] takes precedence over the
 * icon derived from the machine's device.
 */
fun MachineWithPosition.toMapMarker(explicitIcon: Int? = null): MapDrawableItem = object : MapDrawableItem {
    override val id: Int get() = machineId
    // A null latitude or longitude falls back to 0.0, the value hasPosition reports as no
    // position.
    override val latitude: Double get() = positionLatitude ?: 0.0
    override val longitude: Double get() = positionLongitude ?: 0.0
    override val title: String get() = nameSummary ?: ""
    override val snippet: String get() = ""
    override val strokeColor: Int? get() = null
    override val fillColor: Int? get() = null
    override val iconRes: Int
        get() = if (vehicleType == VehicleCategory.tool) {
            R.drawable.map_marker_tool
        } else if (status == MachineRunState.communicationWarning) {
            R.drawable.map_marker_warning_alarm
        } else if (status == MachineRunState.stopped) {
            R.drawable.map_marker_parked
        } else {
            val heading = positionHeading
            val speed = positionSpeed
            // Speed is compared with markerDistanceThreshold (10.0); for example, speed 9.9 with
            // any heading gives the idle icon, and speed 10.0 picks a direction icon.
            if (heading == null || speed == null || speed < markerDistanceThreshold) {
                R.drawable.map_marker_idle
            } else {
                // one of 16 direction icons, 22.5 degrees each
                val iconIndex = Math.round(heading / 22.5).toInt() % 16
                // Rounding picks the nearest sector and % 16 folds a full turn back to 0. For
                // example, heading 350 gives round(15.56) = 16, which becomes index 0; heading 100
                // gives round(4.44) = 4.
                movingMarkerIcons[iconIndex]
            }
        }
    override val radius: Double? get() = null
    // explicitIcon wins whenever it is non-null; otherwise the device's battery tint resource is
    // used, or null when device is null.
    override val statusIcon: Int? get() = explicitIcon ?: device?.getBatteryTintRes()
    // The tag is the receiver itself, so code that holds the marker can reach the original
    // machine.
    override val tag: Any get() = this@toMapMarker
}

/**
 * Only latitude and longitude are set, with the same 0.0 fallback as the marker.
 */
fun MachineWithPosition.toLocation(): Location = Location("").also {
    it.latitude = positionLatitude ?: 0.0
    it.longitude = positionLongitude ?: 0.0
}

/** Localized status label, or null when the status is missing. */
fun MachineWithPosition.getStatusText(): String? = when (status) {
    MachineRunState.communicationWarning -> "machine_status_offline".normalize()
    MachineRunState.stopped -> "machine_status_stopped".normalize()
    MachineRunState.running -> "machine_status_running".normalize()
    MachineRunState.statusPrivate -> "machine_status_private".normalize()
    // unknown and unspecified share one label; only a null status yields null.
    MachineRunState.unknown, MachineRunState.unspecified -> "machine_status_unknown".normalize()
    null -> null
}

/**
 * A value of exactly 0.0 on either axis counts as missing, which matches the 0.0 fallback used by
 * the marker and by toLocation.
 */
fun MachineWithPosition.hasPosition(): Boolean =
    positionLatitude != null && positionLatitude != 0.0 && positionLongitude != null && positionLongitude != 0.0

/**
 * Index i is shown for headings nearest to i × 22.5 degrees, so the list order must follow that
 * sector order; a new list is built on each access.
 */
val MachineWithPosition.movingMarkerIcons: List<Int>
    get() = listOf(
        R.drawable.map_marker_moving_0, R.drawable.map_marker_moving_1, R.drawable.map_marker_moving_2,
        R.drawable.map_marker_moving_3, R.drawable.map_marker_moving_4, R.drawable.map_marker_moving_5,
        R.drawable.map_marker_moving_6, R.drawable.map_marker_moving_7, R.drawable.map_marker_moving_8,
        R.drawable.map_marker_moving_9, R.drawable.map_marker_moving_10, R.drawable.map_marker_moving_11,
        R.drawable.map_marker_moving_12, R.drawable.map_marker_moving_13, R.drawable.map_marker_moving_14,
        R.drawable.map_marker_moving_15,
    )

val MachineWithPosition.markerDistanceThreshold: Double get() = 10.0
