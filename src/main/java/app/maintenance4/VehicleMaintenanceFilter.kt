/*
 * Keeps only the booking periods whose vehicle description or registration number equals the
 * filter, ignoring case.
 */
package app.maintenance4

import app.booking2.BookingPeriod

class VehicleMaintenanceFilter {

    fun <T: BookingPeriod> filterMaintenances(vehicleMaintenancesList: List<T>, filter: String?): List<T> {
        return if (filter == null || filter.isEmpty()) {
            vehicleMaintenancesList
        } else {
            vehicleMaintenancesList.filter {
                // A null vehicle or field never matches, and the whole string must match, so "ab"
                // does not match "abc".
                it.vehicle?.description?.equals(filter, true) == true ||
                it.vehicle?.registrationNumber?.equals(filter, true) == true
            }
        }
    }
}
