/*
 * Renders distances as text. Kilometres go through the shared NumberFormats formatters, with an
 * optional sign, space and unit. Metres are shown with one decimal or as a bound from a threshold
 * list. Null kilometres give an empty string, and null or negative metres give
 * noValueRepresentation.
 */
package app.format

import app.i18n.normalize

class DistanceFormatter {
    companion object {
        fun formatKilometers(kilometers: Double?, withSpace: Boolean = true, kmLiteral: String = "km".normalize(), fullFormat: Boolean = false, addPlusForPositive: Boolean = false): String {
            if (kilometers == null) return ""
            val formatter = if (fullFormat) NumberFormats.integerFormat else NumberFormats.decimalFormat
            // Only values above zero get "+".
            return (if (addPlusForPositive && kilometers > 0) "+" else "") + formatter.format(kilometers) + (if (withSpace) " " else "") + kmLiteral
        }

        // Without intervals the distance is shown with one decimal; otherwise as "<" the first interval above it, or ">" the last one.
        fun formatMeters(meters: Double?, intervalsList: List<Int>, metersLiteral: String = "meters_short".normalize(), noValueRepresentation: String = ""): String {
            var result:String
            if (meters == null || meters < 0) {
                result = noValueRepresentation
            }
            else if (intervalsList.isEmpty()) {
                result = "%.1f".format(meters) + ' ' + metersLiteral
            }
            else {
                // The first threshold larger than the distance is taken, and it is the nearest one
                // only when the list ascends. With [50, 100, 500], 120 gives "<500" and 600 gives
                // ">500", each followed directly by the literal with no space. Here 0 means no
                // match.
                var matchInterval = 0
                for (interval in intervalsList)
                {
                    if (meters < interval) {
                        matchInterval = interval
                        break
                    }
                }

                result = if (matchInterval == 0) ">" + intervalsList.last() + metersLiteral else "<" + matchInterval + metersLiteral
            }
            return result
        }
    }
}
