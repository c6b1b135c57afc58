package app.journal.entity

/**
 * isSuccessful can change after construction, which changes equality and hashCode.
 */
data class EvviTorResultData(
    var isSuccessful: Boolean,
    val evviTorError: TripResponse?
)
