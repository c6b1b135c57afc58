/*
 * Loads the reports between two dates from ReportApi on the io scheduler and hands them to the
 * caller's callback on the Android main thread, together with the machine and machine list it was
 * given. Only one request is live per instance: fetchTrips replaces the stored subscription,
 * fetchTripsWithoutMachines goes through fetchTrips with an empty machine list, and cancel
 * disposes whatever is stored. The callback always gets empty lists for the second trip list and
 * the partner states, plus a default ApprovalPermissions.
 */
package app.trips4

import app.access.UserAccess
import app.fleet2.ApprovalPermissions
import app.fleet2.Machine
import app.journal.entity.Trip
import app.partnerstates.PartnerReportStateResult
import app.trips.ReportApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Date
import io.reactivex.schedulers.Schedulers

class FilteredTripsFetcher(private val userSettingsService: UserAccess,
                           private val tripsService: ReportApi,
                           private val filterTripsUseCase: TripFilter) : TripsFetcher {
    /**
     * Holds the subscription of the latest fetchTrips call. It is null until the first call, and
     * after cancel it still points at the disposed subscription.
     */
    private var reportsDisposable: Disposable? = null

    /**
     * endDate only bounds the query, and the callback receives startDate as its last argument.
     * With a null sentDrivingData the request still runs, but its result is discarded.
     */
    override fun fetchTrips(machine: Machine?, machinesList: List<Machine?>,
                            startDate: Date, endDate: Date, sentDrivingData: ((Machine?,
                                                                               List<Machine?>?,
                                                                               List<Trip>,
                                                                               List<Trip>,
                                                                               ApprovalPermissions,
                                                                               List<PartnerReportStateResult>,
                                                                               Date?) -> Unit)?,
                            processError: ((Throwable) -> Unit)?) {
        val observable = tripsService.getReportsBetween(startDate, endDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // Each call disposes the previous subscription before storing the new one. The
        // error handler is always installed, so a null processError drops failures instead of
        // throwing them.
        reportsDisposable?.dispose()
        reportsDisposable = observable.subscribe(
            { trips -> sentDrivingData?.invoke(machine, machinesList, trips, listOf(), ApprovalPermissions(), listOf(), startDate)},
            { error -> processError?.invoke(error) }
        )
    }

    override fun fetchTripsWithoutMachines(machine: Machine?,
                                           startDate: Date, endDate: Date,
                                           sentDrivingData: ((Machine?,
                                            List<Machine?>?,
                                            List<Trip>,
                                           List<Trip>,
                                           ApprovalPermissions,
                                           List<PartnerReportStateResult>,
                                            Date?) -> Unit)?,
                                           processError: ((Throwable) -> Unit)?) {
        fetchTrips(machine, listOf(), startDate, endDate, sentDrivingData, processError)
    }

    /**
     * Disposing an RxJava subscription a second time has no further effect, so cancel may follow
     * another cancel or a finished fetch.
     */
    override fun cancel() {
        reportsDisposable?.dispose()
    }
}
