/*
 * Chains loads for one machine's trips. fetchTripsWithoutMachines lists machines, picks one and
 * hands it to fetchTrips. fetchTrips loads archived reports, then rental car trips, then, for
 * isCarBenefitType machines, the ranking details and possibly partner states. Only after every
 * stage of a call finishes does one success callback receive the machine, the list, both trip
 * lists, the permissions, the partner states and the start date. Each stage keeps its own
 * disposable, and cancel disposes all of them.
 */
package app.trips4

import app.access.UserAccess
import app.fleet2.ApprovalPermissions
import app.fleet2.Machine
import app.i18n.getMonth
import app.i18n.getYear
import app.journal.entity.Trip
import app.mapping.isCarBenefitType
import app.partnerstates.PartnerReportStateResult
import app.reports.PartnerStatesLoader
import app.trip.TripApi
import app.trips.ReportApi
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.schedulers.Schedulers
import java.util.Date
import partner.PartnerManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import rental.api.RentalCarApi

/**
 * Loads machines and their trips.
 *
 * Resolves the target machine, fetches its archived trips and rental trips, and for
 * car-benefit machines also fetches the approval period state and partner report states.
 */
class PartnerReportInteractor(
    private val userService: TripApi,
    private val tripsService: ReportApi,
    private val rentalCarService: RentalCarApi,
    private val userSettingsService: UserAccess,
    private val getTripsReportPeriodForQuateVelUseCase: PartnerStatesLoader,
    private val braroVelManager: PartnerManager
) : TripsFetcher {

    /**
     * Callbacks live in fields that each fetchTrips call overwrites, and nested stages call the
     * field, so an older chain that finishes late reports to the newest callback.
     */
    private var successCallback: ((Machine?, List<Machine?>?, List<Trip>, List<Trip>, ApprovalPermissions, List<PartnerReportStateResult>, Date?) -> Unit)? = null
    private var errorCallback: ((Throwable) -> Unit)? = null
    private var getTripsDisposable: Disposable? = null
    private var rentalCarTripsDisposable: Disposable? = null
    private var approvalPermissionsDisposable: Disposable? = null
    private var machineListDisposable: Disposable? = null

    private fun fetchFenviLioStates(machineId: Int, date: Date, callback: ((List<PartnerReportStateResult>) -> Unit)?) {
        // Pending partner state loads are disposed first, so only this machine's load can answer.
        getTripsReportPeriodForQuateVelUseCase.disposeAll()
        getTripsReportPeriodForQuateVelUseCase.loadPartnerStates(braroVelManager.getCompanyTypes(), machineId, date, false) { result ->
            callback?.invoke(result)
        }
    }

    private fun loadPeriodState(machine: Machine, date: Date, callback: ((ApprovalPermissions, List<PartnerReportStateResult>) -> Unit)?) {
        // The year and month of the date select the period. A failure yields default
        // ApprovalPermissions and no partner states instead of an error, so the chain still
        // completes.
        approvalPermissionsDisposable = tripsService.getRankingDetails(
            machine.machineId, getYear(date), getMonth(date)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (braroVelManager.hasMultipleCompanies()) {
                        // Partner states are fetched only when hasMultipleCompanies is true;
                        // otherwise the list is empty.
                        fetchFenviLioStates(machine.machineId, date) { partnerStates ->
                            callback?.invoke(result, partnerStates)
                        }
                    } else {
                        callback?.invoke(result, emptyList())
                    }
                },
                { _ ->
                    callback?.invoke(ApprovalPermissions(), emptyList())
                }
            )
    }

    // Picks the machine matching the selected (or contract) machine id, else the first listed, else the contract machine.
    private fun selectMachine(selectedMachine: Machine?, machineList: List<Machine>): Machine? {
        var result: Machine? = null
        // The contract machine's id is used when no machine is passed. Example: no selection,
        // contract id 7 and list ids [3, 7] give machine 7; with [3, 4], machine 3; an empty list
        // gives the contract machine.
        val selectedMachineId = selectedMachine?.machineId ?: userSettingsService.contractSettings?.machineId
        selectedMachineId?.let { id ->
            for (machine in machineList) {
                if (machine.machineId == id) { result = machine; break }
            }
        }
        return result ?: machineList.firstOrNull() ?: userSettingsService.contractSettings
    }

    private fun fetchRentalCarTrips(
        startDate: Date, endDate: Date,
        callback: ((List<Trip>) -> Unit)?
    ) {
        rentalCarTripsDisposable?.dispose()
        // Rental trips that fail to load become an empty list, so these failures never reach the
        // error callback.
        rentalCarTripsDisposable = rentalCarService.listCars(startDate, endDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { callback?.invoke(it) },
                { callback?.invoke(emptyList()) }
            )
    }

    override fun fetchTrips(
        machine: Machine?, machinesList: List<Machine?>,
        startDate: Date, endDate: Date,
        callback: ((Machine?, List<Machine?>?, List<Trip>, List<Trip>, ApprovalPermissions, List<PartnerReportStateResult>, Date?) -> Unit)?,
        errorCallback: ((Throwable) -> Unit)?
    ) {
        // Callbacks are stored before the machine check, replacing those of any earlier call.
        successCallback = callback
        this.errorCallback = errorCallback

        if (machine == null) {
            // A null machine reports an error and starts no request.
            errorCallback?.invoke(ApiException.unknownError("Machine is not provided"))
            return
        }

        getTripsDisposable?.dispose()
        // Only this request's failure and the machine list failure reach the error callback; later
        // stages fall back to defaults.
        getTripsDisposable = tripsService.getArchivedReports(machine.machineId, startDate, endDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { trips ->
                    fetchRentalCarTrips(startDate, endDate) { rentalCarTrips ->
                        if (machine.isCarBenefitType()) {
                            loadPeriodState(machine, startDate) { approvePeriodState, fenviLioStates ->
                                successCallback?.invoke(machine, machinesList, trips, rentalCarTrips, approvePeriodState, fenviLioStates, startDate)
                            }
                        } else {
                            // Machines that are not car-benefit skip the period load and get
                            // default permissions and no partner states.
                            successCallback?.invoke(machine, machinesList, trips, rentalCarTrips, ApprovalPermissions(), emptyList(), startDate)
                        }
                    }
                },
                { error -> this.errorCallback?.invoke(error) }
            )
    }

    override fun fetchTripsWithoutMachines(
        machine: Machine?, startDate: Date, endDate: Date,
        callback: ((Machine?, List<Machine?>?, List<Trip>, List<Trip>, ApprovalPermissions, List<PartnerReportStateResult>, Date?) -> Unit)?,
        errorCallback: ((Throwable) -> Unit)?
    ) {
        machineListDisposable?.dispose()
        // getTripsBetween supplies the machine list that selectMachine picks from and that is
        // passed on as machinesList.
        machineListDisposable = userService.getTripsBetween(startDate, endDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { machines ->
                    val selected = selectMachine(machine, machines)
                    fetchTrips(selected, machines, startDate, endDate, callback, errorCallback)
                },
                { error -> errorCallback?.invoke(error) }
            )
    }

    override fun cancel() {
        // Stored callbacks are kept; only requests are disposed.
        getTripsReportPeriodForQuateVelUseCase.disposeAll()
        getTripsDisposable?.dispose()
        rentalCarTripsDisposable?.dispose()
        approvalPermissionsDisposable?.dispose()
        machineListDisposable?.dispose()
    }
}
