/*
 * Narrows lists of geofence locations in two independent ways: by the company flag chosen through
 * LocationFilterType, or by a case-insensitive substring match on the name.
 */
package app.locations

import app.geofence.model.Geofence

class LocationsFilter {

    // -- Public methods ----------------------------------------------------------------

    fun filterLocations(locationsList: List<Geofence>, filter: LocationFilterType): List<Geofence> {
        var resultList = locationsList

        when(filter) {
            // For all, the caller's own list is returned unchanged, not a copy.
            LocationFilterType.all -> {}
            LocationFilterType.myLocations -> { resultList = filterMyLocations(resultList) }
            LocationFilterType.companyLocations -> { return filterCompanyLocations(resultList) }
        }

        return resultList
    }

    fun searchLocations(locationsList: List<Geofence>, query: String?): List<Geofence> {
        // Only an exact empty query short-circuits; a null query becomes an empty search string
        // below, which every non-null name contains, so null keeps all named locations and drops
        // unnamed ones.
        if (query == "") {
            return locationsList
        }

        val resultList = ArrayList<Geofence>()

        locationsList.forEach { location ->
            if (location.name?.contains(query.orEmpty(), ignoreCase=true) == true) {
                resultList.add(location)
            }
        }

        return resultList
    }


    // -- Private methods -------------------------------------------------------------------

    // Locations whose company flag is unknown are left out of both filtered lists.
    private fun filterMyLocations(locationsList: List<Geofence>): List<Geofence> {
        val myLocationsList = ArrayList<Geofence>()
        locationsList.forEach { location ->
            if (location.companyLocation == false) {
                myLocationsList.add(location)
            }
        }
        return myLocationsList
    }

    private fun filterCompanyLocations(locationsList: List<Geofence>): List<Geofence> {
        val companyLocationsList = ArrayList<Geofence>()
        locationsList.forEach { location ->
            if (location.companyLocation == true) {
                companyLocationsList.add(location)
            }
        }
        return companyLocationsList
    }

}
