/*
 * Filters journal trips by usage type, blank label or free text. filterTrips dispatches each mode
 * to one private helper, and each helper builds a new list in input order. searchTrips matches
 * text on its own.
 */
package app.trips4

import app.fleet2.UsageType
import app.journal.entity.Trip
import app.mapping.TripFormatting

class TripFilter {

    private fun filterPrivateTrips(tripsList: List<Trip>): List<Trip> {
        val privateTrips = mutableListOf<Trip>()
        for (item in tripsList) {
            if (item.tripType === UsageType.privateType) {
                privateTrips.add(item)
            }
        }
        return privateTrips
    }

    private fun filterWorkTrips(tripsList: List<Trip>): List<Trip> {
        val work = mutableListOf<Trip>()
        for (item in tripsList) {
            if (item.tripType === UsageType.workType) {
                work.add(item)
            }
        }
        return work
    }

    /**
     * Keeps only work trips whose label TripFormatting.isLabelBlank reports as blank; this backs
     * onlyWorkWithoutIntention.
     */
    private fun filterWorkWithIntention(tripsList: List<Trip>): List<Trip> {
        val workNoIntention = mutableListOf<Trip>()
        for (item in tripsList) {
            if (item.tripType === UsageType.workType && TripFormatting.isLabelBlank(item)) {
                workNoIntention.add(item)
            }
        }
        return workNoIntention
    }

    /**
     * Keeps trips of any type whose label is blank; this backs withoutIntention.
     */
    private fun filterTripsWithIntention(tripsList: List<Trip>): List<Trip> {
        val filteredNoIntentionList = mutableListOf<Trip>()
        for (item in tripsList) {
            if (TripFormatting.isLabelBlank(item)) {
                filteredNoIntentionList.add(item)
            }
        }
        return filteredNoIntentionList
    }

    /**
     * Null or empty text returns the input list itself. Otherwise a trip matches when its
     * intention, start address or end address contains the text, ignoring case, and null fields
     * are skipped. For example, "main" matches a start address of "Main St".
     */
    fun searchTrips(trips: List<Trip>, text: String?): List<Trip> {
        if (text.isNullOrEmpty()) {
            return trips
        }
        val foundTrips = mutableListOf<Trip>()
        for (item in trips) {
            val intention = item.intention
            val startAddress = item.startAddress
            val endAddress = item.endAddress
            val containsIntention = intention != null && intention.contains(text, true)
            val containsStartAddress = startAddress != null && startAddress.contains(text, true)
            val containsEndAddress = endAddress != null && endAddress.contains(text, true)
            if (containsIntention || containsStartAddress || containsEndAddress) {
                foundTrips.add(item)
            }
        }
        return foundTrips
    }

    fun filterTrips(tripsList: List<Trip>, filterType: TripFilterMode): List<Trip> {
        // The when is an expression, so it must cover every TripFilterMode; all returns the input
        // list unchanged rather than a copy.
        return when (filterType) {
            TripFilterMode.all -> tripsList
            TripFilterMode.onlyWork -> filterWorkTrips(tripsList)
            TripFilterMode.onlyPrivate -> filterPrivateTrips(tripsList)
            TripFilterMode.onlyWorkWithoutIntention -> filterWorkWithIntention(tripsList)
            TripFilterMode.withoutIntention -> filterTripsWithIntention(tripsList)
        }
    }
}
