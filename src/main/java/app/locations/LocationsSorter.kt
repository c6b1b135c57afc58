/*
 * Sorts locations alphabetically by name without regard to case, returning a new list.
 */
package app.locations

import app.geofence.model.Geofence
import java.util.Locale

class LocationsSorter {
    // -- Public methods ----------------------------------------------------------------

    fun sortByName(locationsList: List<Geofence>): List<Geofence> {
        return locationsList.sortedWith(LocationNameComparator())
    }

    // -- Comparators -------------------------------------------------------------------

    internal class LocationNameComparator : Comparator<Geofence?> {
        override fun compare(firstLocation: Geofence?, secondLocation: Geofence?): Int {
            // Names are lowercased with the device locale; compareValues puts null names, or null
            // locations, before all named ones.
            return compareValues(firstLocation?.name?.lowercase(Locale.getDefault()),
                    secondLocation?.name?.lowercase(Locale.getDefault()))
        }
    }
}
