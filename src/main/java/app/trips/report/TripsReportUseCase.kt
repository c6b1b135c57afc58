/*
 * Builds a monthly trips report for a fleet. It first asks a partner use case for reports from
 * partners whose approval status still needs a request, then fetches the month's status and may
 * save the report for email. requestReport stores the callbacks, cancels running work and picks a
 * path; loadMonthReport, dispatchReport and loadJournalEmail then run in that order, each handing
 * its result to the next. API calls run on the io scheduler and deliver on the Android main
 * thread. The success callback's third argument tells whether the email save succeeded.
 */
package app.trips.report

import app.fleet2.MonthlyReport
import app.fleet2.PartnerCompanyType
import app.fleet2.ReportFormat
import app.fleet2.SplitType
import app.fleet2.TripType
import app.i18n.endOfMonth
import app.i18n.getMonth as monthOf
import app.i18n.getYear as yearOf
import app.i18n.startOfMonth
import app.partnerstates.TripsApproveStatus
import app.partnerstates.PartnerReportResult
import app.trips.ReportApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date

class TripsReportUseCase(
    private val tripsService: ReportApi,
    private val tripsReportCurrentPeriodForPartnerUseCase: PartnerReportUseCase
) {
    /**
     * Handles for the month-status and email-save requests, disposed by cancel so that a new
     * request does not overlap an old one.
     */
    private var monthDisposable: Disposable? = null
    private var journalEmailDisposable: Disposable? = null

    /**
     * Callbacks are kept in fields because the asynchronous chain reads them later; each
     * requestReport call replaces them.
     */
    private var resultCallback: ((MonthlyReport, List<PartnerReportResult>, Boolean) -> Unit)? = null
    private var errorCallback: ((Throwable?) -> Unit)? = null

    /**
     * Stops both API requests and the partner use case; the stored callbacks are not cleared, so
     * the instance can be reused by a later requestReport.
     */
    fun cancel() {
        journalEmailDisposable?.dispose()
        monthDisposable?.dispose()
        tripsReportCurrentPeriodForPartnerUseCase.dispose()
    }

    fun requestReport(
        fleetId: Int,
        date: Date,
        splitType: SplitType?,
        sendEmail: Boolean,
        valleVelFormat: ReportFormat,
        valleVelTripType: TripType,
        partnerStates: Map<PartnerCompanyType, TripsApproveStatus>,
        onSuccess: ((MonthlyReport, List<PartnerReportResult>, Boolean) -> Unit)?,
        onError: ((Throwable?) -> Unit)?
    ) {
        // The callbacks are stored before cancel(), which does not touch them, so the previous
        // request's callbacks simply never receive their pending results.
        this.resultCallback = onSuccess
        this.errorCallback = onError

        cancel()
        val partnersToRequest = mutableListOf<PartnerCompanyType>()
        for (partnerType in partnerStates.keys) {
            val state = partnerStates[partnerType]
            // Only partners whose status is none of autoApprove, alreadyApproved, manualApprove or
            // skipApprove are queried; for example {A: autoApprove, B: any other status} requests
            // only B.
            if (state != TripsApproveStatus.autoApprove && state != TripsApproveStatus.alreadyApproved &&
                state != TripsApproveStatus.manualApprove && state != TripsApproveStatus.skipApprove) {
                partnersToRequest.add(partnerType)
            }
        }
        if (partnersToRequest.isNotEmpty()) {
            requestPartnerReports(partnersToRequest, fleetId, date, splitType) { results, hasBeenReportedInternally ->
                val allSuccess = results.all { it.isSuccess }
                if (allSuccess) {
                    if (!hasBeenReportedInternally) {
                        loadMonthReport(results, fleetId, date, sendEmail, valleVelFormat, valleVelTripType)
                    } else {
                        // When partners were already reported internally, the month status is not
                        // fetched and a bare report marked successful goes straight to dispatch.
                        val report = MonthlyReport().apply { success = true }
                        dispatchReport(report, results, fleetId, date, sendEmail, valleVelFormat, valleVelTripType)
                    }
                } else {
                    val result = MonthlyReport().apply { success = false }
                    onSuccess?.invoke(result, results, false)
                }
            }
        } else {
            // With no partners to request, the partner results are empty and the month status is
            // fetched directly.
            loadMonthReport(emptyList(), fleetId, date, sendEmail, valleVelFormat, valleVelTripType)
        }
    }

    private fun loadMonthReport(
        results: List<PartnerReportResult>,
        fleetId: Int,
        date: Date,
        sendEmail: Boolean,
        valleVelFormat: ReportFormat,
        valleVelTripType: TripType
    ) {
        // Year and month are taken from the requested date; a fetch error stops the chain and is
        // the only case that reaches errorCallback.
        monthDisposable = tripsService.getCurrentStatus(fleetId, yearOf(date), monthOf(date))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ report: MonthlyReport ->
                dispatchReport(report, results, fleetId, date, sendEmail, valleVelFormat, valleVelTripType)
            }, { exception: Throwable ->
                errorCallback?.invoke(exception)
            })
    }

    private fun dispatchReport(
        report: MonthlyReport,
        results: List<PartnerReportResult>,
        fleetId: Int,
        date: Date,
        sendEmail: Boolean,
        valleVelFormat: ReportFormat,
        viewMode: TripType
    ) {
        // Without email, the flag passed to the caller is false, meaning no email report was
        // saved.
        if (sendEmail) {
            loadJournalEmail(report, results, fleetId, date, valleVelFormat, viewMode)
        } else {
            resultCallback?.invoke(report, results, false)
        }
    }

    private fun loadJournalEmail(
        result: MonthlyReport,
        results: List<PartnerReportResult>,
        fleetId: Int,
        date: Date,
        valleVelFormat: ReportFormat,
        viewMode: TripType
    ) {
        // Saves the report for the whole month containing date, with the report's info message or
        // an empty string if it has none. A save error is not passed on; the caller gets the same
        // report with success false.
        journalEmailDisposable = tripsService.saveReport(
            fleetId,
            date.startOfMonth(),
            date.endOfMonth(),
            valleVelFormat,
            viewMode,
            result.infoMessage ?: ""
        )   .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ success: Boolean ->
                resultCallback?.invoke(result, results, success)
            }, { exception: Throwable ->
                resultCallback?.invoke(result, results, false)
            })
    }

    /**
     * Forwards the partner use case's results and internal-report flag to onFinished, if one was
     * given.
     */
    private fun requestPartnerReports(
        partnerCompanyTypes: List<PartnerCompanyType>,
        fleetId: Int,
        date: Date,
        splitType: SplitType?,
        onFinished: ((List<PartnerReportResult>, Boolean) -> Unit)?
    ) {
        tripsReportCurrentPeriodForPartnerUseCase.fetchPartnerReports(partnerCompanyTypes, fleetId, date, splitType) { results, hasBeenReportedInternally ->
            onFinished?.invoke(results, hasBeenReportedInternally)
        }
    }
}
