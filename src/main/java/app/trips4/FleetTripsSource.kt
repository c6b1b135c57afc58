/*
 * Supplies trips for one selected machine. With no machine it emits an empty container at once.
 * Otherwise it requests filtered reports for the machine's id and date range with
 * AppModule.operation, and wraps them with an empty second list and default permissions.
 */
package app.trips4

import app.fleet2.ApprovalPermissions
import app.fleet2.Machine
import app.model3.MachineInfo
import app.modules2.AppModule
import app.trips.ReportApi
import io.reactivex.Single
import java.util.Date

class FleetTripsSource(private val tripsService: ReportApi) : TripsSource {

    override operator fun get(
        selectedMachine: Machine?,
        tempTrip: MachineInfo?,
        startDate: Date,
        endDate: Date
    ): Single<GetFleetManagerTripsDataContainer> = if (selectedMachine == null) {
            Single.just(GetFleetManagerTripsDataContainer(emptyList(), emptyList(), ApprovalPermissions()))
        } else {
            tripsService.getFilteredReports(selectedMachine.machineId, startDate, endDate, AppModule.operation).flatMap {
                Single.just(GetFleetManagerTripsDataContainer(it, emptyList(), ApprovalPermissions()))
            }
        }
}
