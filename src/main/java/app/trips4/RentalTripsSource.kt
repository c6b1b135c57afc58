/*
 * Loads trips and a reservation count for one machine info. Without tempTrip it emits an empty
 * container at once. Otherwise it fetches reports for that id and period, then reservations for
 * the same id and period, and combines them into one container.
 */
package app.trips4

import app.fleet2.ApprovalPermissions
import app.fleet2.Machine
import app.model3.MachineInfo
import app.model5.RentalSummary
import app.trips.ReportApi
import rental.api.RentalCarApi
import io.reactivex.Single
import java.util.Date

class RentalTripsSource(private val tripsService: ReportApi, private val rentalCarService: RentalCarApi) : TripsSource {

    override operator fun get(
        selectedMachine: Machine?,
        tempTrip: MachineInfo?,
        startDate: Date,
        endDate: Date
    ): Single<GetFleetManagerTripsDataContainer> = if (tempTrip == null) {
            Single.just(GetFleetManagerTripsDataContainer(emptyList(), emptyList(), ApprovalPermissions()))
        } else {
            // The nested flatMap starts the reservation call only after the reports succeed, and
            // an error from either call fails the whole Single.
            tripsService.getReportsForPeriod(tempTrip.id, startDate, endDate).flatMap { myTrips ->
                rentalCarService.listReservations(tempTrip.id, startDate, endDate).flatMap { rentalTrips ->
                    val rental = RentalSummary()
                    rental.id = tempTrip.id
                    rental.name = tempTrip.name
                    rental.rentalTripsCount = rentalTrips.size
                    Single.just(GetFleetManagerTripsDataContainer(myTrips, listOf(rental), ApprovalPermissions()))
                }
            }
        }
}
