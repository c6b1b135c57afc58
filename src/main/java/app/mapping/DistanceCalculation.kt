/*
 * Maps each odometer source to a translated label naming how distance is calculated; the
 * unspecified source gets an empty string instead of a translation.
 */
package app.mapping

import app.fleet2.OdometerSource2
import app.i18n.normalize

fun OdometerSource2.getDistanceMethodLabel(): String {
    return when (this) {
        OdometerSource2.unspecified -> ""
        OdometerSource2.gnss -> normalize("device_distance_calculation_gnss")
        OdometerSource2.obd -> normalize("device_distance_calculation_obd")
        OdometerSource2.totalOdometer -> normalize("device_distance_calculation_total")
        OdometerSource2.oemOdometer -> normalize("device_distance_calculation_oem")
        OdometerSource2.apiOdometer -> normalize("device_distance_calculation_api")
    }
}
