/*
 * Reports whether a trips update succeeded, with an optional ErrorResponse.
 */
package app.journal.entity

import app.model.reporting.ErrorResponse

data class UpdateTripsResult(
    var isSuccessful: Boolean,
    val fenviLioError: ErrorResponse?
)
