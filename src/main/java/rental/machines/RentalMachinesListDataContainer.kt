/*
 * Pairs the filtered vehicles with whether the list should scroll to the top.
 */
package rental.machines

import app.fleet.report.TripSummary

data class RentalMachinesListDataContainer(val vehiclesList: List<TripSummary> = emptyList(), val shouldScrollToTop: Boolean = false)
