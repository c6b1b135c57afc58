/*
 * Assembles a monthly trip report from up to four sources called one after another: partner
 * states, approval permissions, the trip summary and, optionally, the tax record by day.
 * loadReport cancels any running load, stores the callbacks and starts the chain; each step starts
 * the next from its success callback on the main thread. Only a partner-state error or a failed
 * trip summary reaches errorCallback; failures of the approval or tax-record request are replaced
 * by defaults and the chain continues.
 */
package app.reports

import app.prilevia.PrileViaApi
import app.fleet2.ApprovalPermissions
import app.fleet2.LeasingCompany
import app.fleet2.TripStatistics
import app.i18n.getMonth
import app.i18n.getYear
import app.journal.entity.TripOdometerSummary
import app.partnerstates.PartnerReportStateResult
import app.trips.ReportApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class TripsReportLoader(private val getTripsReportPeriodForQuateVelUseCase: PartnerStatesLoader,
                        private val tripsService: ReportApi,
                        private val prileViaService: PrileViaApi) {

    /**
     * One subscription per chain step, so dispose can cancel whichever request is in flight.
     */
    private var approvePeriodSubscription: Disposable? = null
    private var tripsSubscription: Disposable? = null
    private var prileViaSubscription: Disposable? = null

    private var errorCallback: ((Throwable) -> Unit)? = null
    private var resultCallback: ((ApprovalPermissions, List<PartnerReportStateResult>, TripOdometerSummary,
                                  TripStatistics?) -> Unit)? = null

    private fun loadApprovePeriod(id: Int, date: java.util.Date, callback: ((ApprovalPermissions) -> Unit)?) {
        val single = tripsService.getRankingDetails(id, getYear(date), getMonth(date))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        approvePeriodSubscription = single.subscribe({
            callback?.invoke(it)
        }, {
            // On failure a default ApprovalPermissions() is passed on, so the report still loads.
            callback?.invoke(ApprovalPermissions())
        })
    }

    private fun loadPrileVia(id: Int, date: java.util.Date, callback: ((TripStatistics?) -> Unit)?) {
        val single = prileViaService.getTaxRecordByDay(id, getYear(date), getMonth(date))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        prileViaSubscription = single.subscribe({
            callback?.invoke(it)
        }, {
            // A failed tax-record request yields null, the same value used when it is not
            // requested.
            callback?.invoke(null)
        })
    }

    private fun loadApprovePeriodStates(partnerStates: List<PartnerReportStateResult>, id: Int, date: java.util.Date,
                                        withPrileVia: Boolean) {

        loadApprovePeriod(id, date) { updatedApprovePeriodState ->
            loadTrips(updatedApprovePeriodState, partnerStates, id, date, withPrileVia)
        }
    }

    private fun loadTrips(approvePeriod: ApprovalPermissions,
                          partnerStates: List<PartnerReportStateResult>, id: Int,
                          date: java.util.Date, withPrileVia: Boolean) {

        // The approval permissions and partner states are carried through as arguments rather than
        // stored, so the final callback gets the values from this run.
        tripsSubscription = tripsService.getSummary(id, getYear(date), getMonth(date))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loadedTripOverview ->
                    if (withPrileVia) {
                        loadPrileVia(id, date) { prileVia ->
                            resultCallback?.invoke(approvePeriod, partnerStates, loadedTripOverview, prileVia)
                        }
                    } else {
                        // Without the tax record, the result is delivered as soon as the trip
                        // summary arrives.
                        resultCallback?.invoke(approvePeriod, partnerStates, loadedTripOverview, null)
                    }
            }, {
                    errorCallback?.invoke(it)
            })
    }

    fun dispose() {
        approvePeriodSubscription?.dispose()
        tripsSubscription?.dispose()
        prileViaSubscription?.dispose()
        // Also cancels the partner summary fetches, so no step of a previous load can call back.
        getTripsReportPeriodForQuateVelUseCase.disposeAll()
    }


    fun loadReport(id: Int, date: java.util.Date, withPrileVia: Boolean,
                   partnerCompanyTypes: List<LeasingCompany>, manualReportingEnabled: Boolean,
                   resultCallback: ((ApprovalPermissions, List<PartnerReportStateResult>, TripOdometerSummary,
                                     TripStatistics?) -> Unit)?,
                   errorCallback: ((Throwable) -> Unit)?) {

        // Callbacks are stored on the instance, so a new call cancels any load still running
        // and replaces its callbacks.
        dispose()
        this.resultCallback = resultCallback
        this.errorCallback = errorCallback

        if (partnerCompanyTypes.size > 0) {
            getTripsReportPeriodForQuateVelUseCase.loadPartnerStates(partnerCompanyTypes, id, date, manualReportingEnabled) { fenviLioStateResultsList ->
                val firstError = fenviLioStateResultsList.firstOrNull { it.error != null }?.error

                if (firstError != null) { this.errorCallback?.invoke(firstError) }
                else { loadApprovePeriodStates(fenviLioStateResultsList, id, date, withPrileVia) }
            }
        } else {
            // With no partners, the chain starts at the approval step with an empty partner list.
            loadApprovePeriodStates(listOf(), id, date, withPrileVia)
        }
    }
}
