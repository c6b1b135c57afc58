package app.driver.trips

import app.journal.entity.Trip

/***
 * Data class holding elements regarding list of selected trips
 */
data class DriverTripsListSelectedTripsContainer(
    val selectedTripsList : List<Trip>,
    val distanceTotal : Double,
    val tripTimeSec : Int,
    val stopTimeSec : Int,
    val isPossibleToMerge : Boolean,
    val isPossibleToUnmerge : Boolean,
    val isPossibleToApprove : Boolean,
    val isPossibleToUnapprove : Boolean,
    val isPossibleToEdit : Boolean,
    val isPossibleToSetAsMyTrip : Boolean
)
