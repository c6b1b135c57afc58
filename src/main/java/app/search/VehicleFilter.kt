/*
 * Keeps trips whose vehicle registration number or model contains the keyword, ignoring case. A
 * match in either field is enough.
 */
package app.search

import app.fleet.report.TripSummary
import app.fleet2.Machine

class VehicleFilter {

    fun filterRentalVehicles(rentalVehiclesList: List<TripSummary>, keyword: String?): List<TripSummary> {
        // A null or empty keyword returns the same list instance. Past this check, the keyword is
        // known to be non-null.
        if (keyword.isNullOrEmpty()) return rentalVehiclesList
        val results = mutableListOf<TripSummary>()
        for (i in rentalVehiclesList) {
            // Every element must be a Machine, or this cast throws ClassCastException as soon as a
            // keyword is given.
            val machine = i as Machine
            val regNumber = machine.registrationNumber
            val model = machine.model
            val inRegNumber = regNumber != null && regNumber.contains(keyword, true)
            val inModel = model != null && model.contains(keyword, true)
            if (inRegNumber || inModel) {
                results.add(i)
            }
        }
        return results
    }

}
