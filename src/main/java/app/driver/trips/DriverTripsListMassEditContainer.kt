/*
 * Holds the trips handed to mass editing plus two save-prompt flags.
 */
package app.driver.trips

import app.journal.entity.Trip

data class DriverTripsListMassEditContainer(
  val shouldAskForApprovingOnSaving: Boolean,
  val shouldConfirmForApprovedTripOnSaving: Boolean,
  var tripsList: List<Trip>
)
