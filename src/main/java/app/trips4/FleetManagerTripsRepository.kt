/*
 * Builds a Single that gets a machine's filtered reports, then its events, and for car-benefit or
 * company machines also its ranking details, and packs them into
 * GetFleetManagerTripsDataContainer. The steps run one after another through flatMap, so a failure
 * in any call ends the Single with that error. No schedulers are set here, so the subscriber
 * decides which threads the calls run on.
 */
package app.trips4

import app.fleet2.ApprovalPermissions
import app.fleet2.CarUsageType
import app.fleet2.Machine
import app.i18n.getMonth
import app.i18n.getYear
import app.mapping.isCarBenefitType
import app.model3.MachineInfo
import app.modules2.AppModule
import app.trips.ReportApi
import io.reactivex.Single
import java.util.Date

class FleetManagerTripsRepository(
    private val tripsService: ReportApi) : TripsSource {

    override operator fun get(machine: Machine?, machineInfo: MachineInfo?,
                          startDate: Date,
                          endDate: Date): Single<GetFleetManagerTripsDataContainer> = if (machine == null) {
        // A null machine gives an already-completed Single with empty lists and default
        // permissions, and no service call is made.
        Single.just(GetFleetManagerTripsDataContainer(listOf(), listOf(), ApprovalPermissions()))
    } else {
        tripsService.getFilteredReports(
                machineId = machine.machineId,
                startDate = startDate,
                endDate = endDate,
                appModule = AppModule.manageJournal
        ).flatMap { trips ->
            tripsService.getEvents(machine.machineId, startDate, endDate).flatMap { events ->
                if (machine.isCarBenefitType() || machine.type == CarUsageType.company) {
                    // The ranking lookup uses only the year and month of startDate, so a range
                    // that spans two months queries the first month.
                    tripsService.getRankingDetails(
                            deviceId = machine.machineId,
                            selectedYear = getYear(startDate),
                            selectedMonth = getMonth(startDate)
                    ).flatMap { state ->
                        Single.just(GetFleetManagerTripsDataContainer(trips, events, state))
                    }
                } else {
                    Single.just(GetFleetManagerTripsDataContainer(trips, events, ApprovalPermissions()))
                }
            }
        }
    }
}
