package app.driver.trips

/***
 * Data class holding elements regarding trips summary
 */
data class DriverTripsListTripsHeaderContainer(
    val workTripsCountRepresentation : String,
    val privateTripsCountRepresentation : String,
    val workDistanceRepresentation : String,
    val privateDistanceRepresentation : String,
    val workPassagesTotal : Int,
    val privatePassagesTotal : Int,
    val shouldDisplayPassages : Boolean
)
