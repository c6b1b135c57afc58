/*
 * Exposes a trip summary's odometer rounded to zero decimals.
 */
package app.mapping

import app.fleet2.TripSummary2
import app.format.NumberRounding

val TripSummary2.roundedOdometer
    get() = NumberRounding.round(odometer, 0)
