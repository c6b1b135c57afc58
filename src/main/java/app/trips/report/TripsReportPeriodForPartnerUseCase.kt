/*
 * Queries the data repository for the given leasing companies' records for one month, all at once,
 * and returns one result per company after every request has answered. Each request's subscription
 * is kept in partnerSubscriptions, which works as a countdown. Every success or error handler adds
 * a result to fenviLioResults, then finishIfDone removes that subscription and invokes the
 * completion when none are left. dispose, which also runs at the start of each fetch, cancels the
 * pending requests.
 */
package app.trips.report

import app.data.DataRepository
import app.fleet2.LeasingCompany
import app.fleet2.UsageType
import app.i18n.getMonth
import app.i18n.getYear
import app.partnerstates.PartnerReportResult
import partner.PartnerManager
import io.reactivex.disposables.Disposable
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TripsReportPeriodForPartnerUseCase(
        private val braroVelManager: PartnerManager,
        private val braroVelService: DataRepository
) {

    /**
     * Shared by all handlers of the current fetch and cleared when a new fetch starts; the
     * completion receives this same list instance.
     */
    private var fenviLioResults = mutableListOf<PartnerReportResult>()
    /**
     * Subscriptions still awaiting an answer; an empty list means the fetch is complete.
     */
    private var partnerSubscriptions = mutableListOf<Disposable>()

    // Reports the collected results once every pending partner request has finished.
    private fun finishIfDone(
            subscription: Disposable?,
            completion: ((List<PartnerReportResult>, Boolean) -> Unit)?
    ) {

        // Called without a subscription, it removes nothing and only the emptiness check runs.
        subscription?.let {
            partnerSubscriptions.remove(it)
        }

        if (partnerSubscriptions.size <= 0) {
            // True if at least one result has the flag, e.g. flags [false, true] give true, and no
            // results give false.
            val alreadyReportedInternally = fenviLioResults.any { info ->
                info.hasBeenReportedInternally
            }
            completion?.invoke(fenviLioResults, alreadyReportedInternally)
        }
    }

    fun dispose() {
        partnerSubscriptions.forEach {
            it.dispose()
        }
        // Clearing the list lets the next fetch start its countdown from zero.
        partnerSubscriptions.clear()
    }

    fun fetchPartnerReports(
        partnerCompanyTypes: List<LeasingCompany>,
        organisationId: Int,
        selectedMonth: Date,
        tripsUsageType: UsageType?,
        completion: ((List<PartnerReportResult>, Boolean) -> Unit)?,
    ) {

        dispose()

        // With no companies, the completion runs at once with an empty list and false, and the
        // stored results are left untouched.
        if (partnerCompanyTypes.isEmpty()) {
            completion?.invoke(emptyList(), false)
            return
        }

        fenviLioResults.clear()
        partnerCompanyTypes.forEach { companyType ->
            var subscription: Disposable? = null
            // A missing usage type is sent as unspecified. On success the internal-report flag
            // comes from the manager's authentication state for the company, not from the
            // response; on error the flag is false and the error is kept.
            subscription = braroVelService.fetchRecords(
                    companyType,
                    organisationId,
                    tripsUsageType ?: UsageType.unspecified,
                    getYear(selectedMonth),
                    getMonth(selectedMonth)
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ fenviLioInfo ->
                        fenviLioResults.add(
                                PartnerReportResult(
                                        companyType,
                                        isSuccess = fenviLioInfo.isSuccessful,
                                        fenviLioError = fenviLioInfo.fenviLioError,
                                        hasBeenReportedInternally = braroVelManager.isAuthenticated(companyType),
                                        error = null
                                )
                        )

                        finishIfDone(subscription, completion)

                    }) { error ->
                        fenviLioResults.add(
                                PartnerReportResult(
                                        companyType,
                                        isSuccess = false,
                                        fenviLioError = null,
                                        hasBeenReportedInternally = false,
                                        error = error
                                )
                        )

                        finishIfDone(subscription, completion)
                    }

            // Added only after subscribe returns; the count reaches zero when every added
            // subscription has been removed by its handler.
            partnerSubscriptions.add(subscription)

        }

        // Removes nothing, and completes here only if no subscription is left in the list at this
        // point.
        finishIfDone(null, completion)

    }

}
