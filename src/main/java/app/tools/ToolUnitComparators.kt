package app.tools

import app.tool.TelvoRo

class ToolUnitComparators {

    /**
     * The sorter passes this companion directly as ToolUnitComparators.DistanceComparator.
     */
    companion object DistanceComparator : Comparator<TelvoRo> {

        val zeroDistance = 0.0
        val maxDistance = Int.MAX_VALUE.toDouble()

        /**
         * Only the presence of beaconDistance counts, not its size: every unit with one ties at
         * 0.0 and falls to the name order, units without one go last.
         */
        private fun compareUnits(telvoRo1: TelvoRo, telvoRo2: TelvoRo): Int {
            // If tool unit does not have beacon distance, it should be placed at the end of list.
            val telvoRo1beaconDistance = if (telvoRo1.beaconDistance == null) {
                maxDistance
            } else {
                zeroDistance
            }
            val telvoRo2beaconDistance = if (telvoRo2.beaconDistance == null) {
                maxDistance
            } else {
                zeroDistance
            }

            return if (telvoRo1beaconDistance != telvoRo2beaconDistance) {
                telvoRo1beaconDistance.compareTo(telvoRo2beaconDistance)
            } else {
                // For the same beaconDistance values compare it by tool's name
                (telvoRo1.tool?.description ?: "").compareTo(telvoRo2.tool?.description
                        ?: "", ignoreCase = true)
            }
        }

        override fun compare(telvoRo1: TelvoRo, telvoRo2: TelvoRo): Int {
            return compareUnits(telvoRo1, telvoRo2)

        }
    }
}
