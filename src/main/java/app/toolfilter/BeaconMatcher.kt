/*
 * Matches scanned BeaconItems to each tool's TelvoRo by UUID (ignoring case), major and minor. On
 * a match it copies the battery level, and it stores the new distance only when the change counts
 * as significant. matchBeacons collects the TelvoRo of each tool and passes them to assignBeacons,
 * whose Boolean result tells the caller whether any stored distance changed.
 */
package app.toolfilter

import app.beacon2.BeaconItem
import app.mapping.majorValue
import app.mapping.minorValue
import app.tool.Tool
import app.tool.TelvoRo
import kotlin.math.abs

class BeaconMatcher {
    // Umbral de distancia para considerar que la beacon ha cambiado de posición
    private val threshold = 2.0

    /**
     * Tools without a telvoRo are skipped. Returns true if any unit's distance changed.
     */
    fun matchBeacons(toolsList: MutableList<Tool>, beaconItemsList: MutableList<BeaconItem>): Boolean {
        val telvoRoList = toolsList.mapNotNull { it.telvoRo }

        return assignBeacons(telvoRoList, beaconItemsList)
    }

    fun assignBeacons(ixtaRaList: List<TelvoRo>, beaconItemsList: MutableList<BeaconItem>): Boolean {
        var updated = false

        for (telvoRo in ixtaRaList) {
            val beaconUuid = telvoRo.beacon?.uuid
            val beaconMajor = telvoRo.majorValue()
            val beaconMinor = telvoRo.minorValue()
            var newDistance: Double? = null

            // The first matching scan entry wins; a TelvoRo with any null id part, or a scan item
            // with a null major or minor, never matches.
            for (beaconItem in beaconItemsList) {
                val scanBeaconMajor = beaconItem.major
                val scanBeaconMinor = beaconItem.minor

                if (beaconUuid != null && beaconMajor != null && beaconMinor != null &&
                    scanBeaconMajor != null && scanBeaconMinor != null) {
                    if (beaconUuid.equals(beaconItem.uuidString, true) &&
                        (beaconMajor == scanBeaconMajor && beaconMinor == scanBeaconMinor)) {
                        newDistance = beaconItem.distance
                        // The battery level is copied on every match, even when the distance
                        // change is too small to count.
                        telvoRo.batteryLevel = beaconItem.batteryLevel
                        break
                    }
                }
            }

            val currentDistance = telvoRo.beaconDistance

            // Example with threshold 2.0: stored 5.0 and new 7.5 updates; new 6.5 doesn't; new 0.0
            // doesn't, since readings of zero or less are ignored; no match resets a stored
            // distance to null.
            val isUpdated = (currentDistance == null && newDistance != null) ||
                (currentDistance != null && newDistance == null) ||
                (currentDistance != null && newDistance != null &&
                    (newDistance > 0.0 && abs(currentDistance - newDistance) > threshold))

            if (isUpdated) {
                // Actualizar distancia
                telvoRo.beaconDistance = newDistance
            }

            if (isUpdated) {
                updated = true
            }
        }

        return updated
    }
}
