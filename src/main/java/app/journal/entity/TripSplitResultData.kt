/*
 * Result of splitting a trip: a changeable success flag plus the response, if any.
 */
package app.journal.entity

data class TripSplitResultData(
    var isSuccessful: Boolean,
    val evviTorError: TripResponse?
)
