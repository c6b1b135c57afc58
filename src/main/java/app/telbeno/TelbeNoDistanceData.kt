/*
 * Holds a list of trip distances and the optional selected one, with value equality over both.
 */
package app.telbeno

import f8.TripsDistance

class TelbeNoDistanceData(val tripsDistancesList: List<TripsDistance>,
                               val selectedTripsDistance: TripsDistance?) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is TelbeNoDistanceData) return false

        val that = o

        // List equality compares elements in order. Two holders are equal when their lists are
        // equal and their selections are equal or both null.
        if (if (tripsDistancesList != null) tripsDistancesList != that.tripsDistancesList else that.tripsDistancesList != null)
            return false
        return if (selectedTripsDistance != null) selectedTripsDistance == that.selectedTripsDistance else that.selectedTripsDistance == null
    }

    override fun hashCode(): Int {
        // The hash is 31·h(list) plus h(selected), and a missing selection adds 0. An empty list
        // with no selection hashes to 31.
        var result = if (tripsDistancesList != null) tripsDistancesList!!.hashCode() else 0
        result = 31 * result + if (selectedTripsDistance != null) selectedTripsDistance.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "InformationTelbeNoDistanceContainer(" +
                "tripsDistancesList=" + tripsDistancesList +
                ", selectedTripsDistance=" + selectedTripsDistance +
                ")"
    }
}
