/*
 * Sends one report page request per partner company type for the year and month of the given date.
 * It collects one PartnerReportResult per type, whether the request succeeds or fails. Results and
 * pending requests are kept in fields, and a new fetch disposes the previous requests first.
 * onFinished runs once, when the last request ends, with all results and whether any was reported
 * internally.
 */
package app.trips.report

import app.data.DataRepository
import app.fleet2.PartnerCompanyType
import app.fleet2.SplitType
import app.i18n.getMonth as monthOf
import app.i18n.getYear as yearOf
import app.partnerstates.PartnerReportResult
import partner.PartnerManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date

class PartnerReportUseCase(private val braroVelManager: PartnerManager,
                           private val braroVelService: DataRepository) {

    private val partnerReports: MutableList<PartnerReportResult> = mutableListOf()
    private val pendingRequests = mutableListOf<Disposable>()

    fun dispose() {
        pendingRequests.forEach { it.dispose() }
        pendingRequests.clear()
    }

    fun fetchPartnerReports(
        partnerCompanyTypes: List<PartnerCompanyType>,
        fleetId: Int,
        date: Date,
        splitType: SplitType?,
        onFinished: ((List<PartnerReportResult>, Boolean) -> Unit)?
    ) {
        dispose()
        // With no types, onFinished runs at once with an empty list and false, and partnerReports
        // is not cleared.
        if (partnerCompanyTypes.isEmpty()) {
            onFinished?.invoke(emptyList(), false)
            return
        }
        partnerReports.clear()
        for (partnerType in partnerCompanyTypes) {
            // Callbacks arrive on the main thread, so when the fetch runs there, disposable is
            // assigned and listed before any callback removes it.
            var disposable: Disposable? = null
            disposable = braroVelService.fetchPage(partnerType, fleetId, splitType ?: SplitType.unspecified, yearOf(date), monthOf(date))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    val fenviLioResult = PartnerReportResult(
                        partnerType, result.isSuccessful, result.fenviLioError,
                        braroVelManager.isAuthenticated(partnerType), null
                    )
                    partnerReports.add(fenviLioResult)
                    finishIfDone(disposable, onFinished)
                }, { exception: Throwable ->
                    val errorResult = PartnerReportResult(partnerType, false, null, false, exception)
                    partnerReports.add(errorResult)
                    finishIfDone(disposable, onFinished)
                })
            pendingRequests.add(disposable)
        }
        // This check reports only if nothing is pending. Example: with types A and B, A finishing
        // leaves one request pending, and B's callback then reports both results.
        finishIfDone(null, onFinished)
    }

    // Reports the collected results once no partner request is pending anymore
    private fun finishIfDone(disposable: Disposable?, onFinished: ((List<PartnerReportResult>, Boolean) -> Unit)?) {
        disposable?.let { pendingRequests.remove(it) }
        if (pendingRequests.size > 0) {
            return
        }
        val hasBeenReported = partnerReports.any { it.hasBeenReportedInternally }
        // The use case's own list is passed, and the next fetch clears it.
        onFinished?.invoke(partnerReports, hasBeenReported)
    }
}
