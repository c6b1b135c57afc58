/*
 * Fetches all reports from ReportApi with no date filter, off the main thread, and delivers them
 * on the Android main thread to the caller's callback along with the machine and machine list
 * passed in. One stored subscription ties the calls together: each fetchTrips disposes the earlier
 * one, fetchTripsWithoutMachines forwards to it with an empty list, and cancel disposes the stored
 * one.
 */
package app.trips4

import app.fleet2.ApprovalPermissions
import app.fleet2.Machine
import app.journal.entity.Trip
import app.partnerstates.PartnerReportStateResult
import app.trips.ReportApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Date
import io.reactivex.schedulers.Schedulers

class SimpleTripsFetcher(private val tripsService: ReportApi) : TripsFetcher {
    private var reportsDisposable: Disposable? = null

    /**
     * The dates never reach the request. startDate is only passed back as the callback's last
     * argument.
     */
    override fun fetchTrips(machine: Machine?, machinesList: List<Machine?>,
                            startDate: Date, endDate: Date,
                            sentDrivingData: ((Machine?,
                                               List<Machine?>?,
                                               List<Trip>,
                                               List<Trip>,
                                               ApprovalPermissions,
                                               List<PartnerReportStateResult>,
                                               Date?
                        ) -> Unit)?,
                            processError: ((Throwable) -> Unit)?) {
        val observable = tripsService.getReports()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // Disposing first means a slower earlier request can no longer call back after a newer one
        // has started.
        reportsDisposable?.dispose()
        // The second consumer is always supplied, so a failure never goes to RxJava's global error
        // handler, even when processError is null and the failure is dropped.
        reportsDisposable = observable.subscribe(
            { trips ->
                sentDrivingData?.invoke(machine,
                    machinesList,
                    trips,
                    listOf(),
                    ApprovalPermissions(),
                    listOf(),
                    startDate)
            },
            { error -> processError?.invoke(error) }
        )
    }

    override fun fetchTripsWithoutMachines(machine: Machine?,
                                           startDate: Date,
                                           endDate: Date,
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

    override fun cancel() {
        reportsDisposable?.dispose()
    }
}
