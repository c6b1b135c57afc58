package app.driver.trips

/***
 * Data class holding title elements
 */
data class DriverTripsListTitleContainer(
    val machineRepresentation : String?,
    val isSingleMachine : Boolean,
    val defaultTitle : String?
)
