package trips

/**
 * What a confirmation dialog for approving, attesting or unapproving a period of trips names: the
 * vehicle and, where known, its drivers.
 */
data class TripsEditConfirmationData(
    val machineName: String,
    val driverNames: String?,
)
