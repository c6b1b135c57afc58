/*
 * Holds a list of geofences to show, plus a flag asking the list to scroll back to the top.
 */
package locations

import app.geofence.model.Geofence

data class LocationsListDataContainer(
    val locationsList: List<Geofence> = listOf(),
    val shouldScrollToTop: Boolean = false
)
