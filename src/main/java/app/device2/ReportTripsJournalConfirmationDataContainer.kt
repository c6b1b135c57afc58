/*
 * Pairs a Machine with an optional partner representation string.
 */
package app.device2

import app.fleet2.Machine

data class ReportTripsJournalConfirmationDataContainer(
    val machine: Machine,
    val partnerRepresentation: String?
)
