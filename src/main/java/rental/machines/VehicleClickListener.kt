/*
 * Callback that receives a selected vehicle's trip summary together with its return status.
 */
package rental.machines

import app.fleet.report.TripSummary
import app.fleet2.ReturnStatus

interface VehicleClickListener {
    fun onVehicleSelected(retrunStatus: ReturnStatus, vehicle: TripSummary)
}
