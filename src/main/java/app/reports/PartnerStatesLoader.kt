/*
 * Collects one report-state result per partner company for a summary and month, calling onDone
 * once every started fetch has ended. loadPartnerStates cancels and forgets any earlier run, adds
 * entries at once for companies that need no fetch, and starts one background request for each of
 * the rest. Each request, on success or error, adds its result and removes its subscription from
 * the pending list, and notifyWhenDone fires onDone when that list is empty.
 */
package app.reports

import app.data.DataRepository
import app.fleet2.LeasingCompany
import app.fleet2.UserRequestResult
import app.i18n.getMonth
import app.i18n.getYear
import app.model.reporting.LoginResponse
import app.model.reporting.ReportSettingsState
import app.partnerstates.PartnerReportStateResult
import partner.PartnerManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PartnerStatesLoader(private val braroVelManager: PartnerManager,
                          private val braroVelService: DataRepository) {

    private val pendingSubscriptions = mutableListOf<Disposable>()
    /**
     * Shared by all runs; onDone receives this same list, so its contents change when the next
     * load starts.
     */
    private val partnerStates = ArrayList<PartnerReportStateResult>()

    private fun notifyWhenDone(subscription: Disposable?, onDone: ((List<PartnerReportStateResult>) -> Unit)?) {
        subscription?.let {
            pendingSubscriptions.remove(it)
        }

        if (pendingSubscriptions.size <= 0) {
            onDone?.invoke(partnerStates)
        }
    }

    private fun addErrorStateAndNotify(companyType: LeasingCompany, loginResponse: LoginResponse?, error: Throwable,
                                       reportingManually: Boolean, subscription: Disposable?,
                                       onDone: ((List<PartnerReportStateResult>) -> Unit)?) {

        partnerStates.add(PartnerReportStateResult(companyType, loginResponse, null, error, reportingManually))
        notifyWhenDone(subscription, onDone)
    }

    private fun addQuateVelAndNotify(companyType: LeasingCompany, loginResponse: LoginResponse?, reportState: ReportSettingsState,
                                         reportingManually: Boolean, subscription: Disposable?,
                                         onDone: ((List<PartnerReportStateResult>) -> Unit)?) {

        partnerStates.add(PartnerReportStateResult(companyType, loginResponse, reportState, null, reportingManually))
        notifyWhenDone(subscription, onDone)
    }

    /**
     * Disposed subscriptions deliver no callbacks, so onDone is not called for a cancelled run.
     */
    fun disposeAll() {
        pendingSubscriptions.forEach {
            it.dispose()
        }
        pendingSubscriptions.clear()
    }

    fun loadPartnerStates(partnerCompanyTypes: List<LeasingCompany>, summaryId: Int,
                          date: java.util.Date, manualReportingEnabled: Boolean,
                          onDone: ((List<PartnerReportStateResult>) -> Unit)?) {

        disposeAll()
        partnerStates.clear()

        partnerCompanyTypes.forEach { companyType ->
            val reportingManually = manualReportingEnabled && braroVelManager.isLoginRequired(companyType)
            val loginResponse = braroVelService.getCachedInfo(companyType)

            if (reportingManually) {
                partnerStates.add(PartnerReportStateResult(companyType, loginResponse, null, null, true))
                return@forEach
            }

            // A company is fetched only when its login is enabled and the cached login result is
            // success; a null cached response falls to the no-fetch branch.
            if (!braroVelManager.isLoginEnabled(companyType) ||
                loginResponse?.loginResult != UserRequestResult.success) {

                partnerStates.add(PartnerReportStateResult(companyType, loginResponse, null, null, reportingManually))
            } else {
                // The callbacks read the subscription so it can be removed from the pending list once done.
                var subscription: Disposable? = null
                subscription = braroVelService.fetchSummary(companyType, summaryId, getYear(date), getMonth(date))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ loadedQuateVel ->
                            addQuateVelAndNotify(companyType, loginResponse, loadedQuateVel, reportingManually,
                                                     subscription, onDone)
                    }, { error ->
                            addErrorStateAndNotify(companyType, loginResponse, error, reportingManually,
                                                   subscription, onDone)
                })
                pendingSubscriptions.add(subscription)
            }
        }

        // Example: with one manual, one logged-out and one fetched company, one subscription is
        // pending here so nothing fires; when its result arrives the list holds three entries and
        // onDone runs. With no fetches at all, onDone runs right here.
        notifyWhenDone(null, onDone)
    }
}
