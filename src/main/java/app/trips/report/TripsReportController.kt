/*
 * Builds a monthly trips report for an organisation, first asking partner leasing companies whose
 * status allows approval and only then fetching the month's status from the report service.
 * generateReport stores the callbacks in fields, cancels any earlier run, and then either goes
 * through the partner use case or straight to requestMonthReport. Both paths meet in
 * onReportReady. When isValleVel is set, sendValleVelEmail saves the report for the month before
 * the callback fires; otherwise the callback fires at once with false as its third argument.
 * Service calls run on the io scheduler and deliver on the Android main thread.
 */
package app.trips.report

import app.fleet2.LeasingCompany
import app.fleet2.MonthlyReport
import app.fleet2.ReportFormat
import app.fleet2.TripType
import app.fleet2.UsageType
import app.i18n.endOfMonth
import app.i18n.getMonth
import app.i18n.getYear
import app.i18n.startOfMonth
import app.partnerstates.TripsApproveStatus
import app.partnerstates.PartnerReportResult
import app.trips.ReportApi
import io.reactivex.disposables.Disposable
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TripsReportController(
    private val tripsService: ReportApi,
    private val reportPeriodUseCase: TripsReportPeriodForPartnerUseCase
) {

    /**
     * Handle for the save call; it is replaced on each save and cancelled by dispose.
     */
    private var tripsSubscription: Disposable? = null
    /**
     * Handle for the month-status call; it is replaced on each request and cancelled by dispose.
     */
    private var monthSubscription: Disposable? = null
    /**
     * Set on each generateReport call and read later by the async handlers, so results go to the
     * callbacks of the latest call. The Boolean is the save result and is false when no save was
     * made.
     */
    private var reportCallback: ((MonthlyReport, List<PartnerReportResult>, Boolean) -> Unit)? = null
    private var errorCallback: ((Throwable) -> Unit)? = null

    /**
     * Also cancels the partner use case's pending fetches, so nothing from an earlier run can
     * reach the callbacks.
     */
    fun dispose() {
        tripsSubscription?.dispose()
        monthSubscription?.dispose()
        reportPeriodUseCase.dispose()
    }

    fun generateReport(
        organisationId: Int,
        month: Date,
        tripsUsageType: UsageType?,
        isValleVel: Boolean,
        reportFormat: ReportFormat,
        tripType: TripType,
        partnerApprovalsStates: Map<LeasingCompany, TripsApproveStatus?>,
        completion: ((MonthlyReport, List<PartnerReportResult>, Boolean) -> Unit)?,
        errorCompletion: ((Throwable) -> Unit)?
    ) {

        reportCallback = completion
        errorCallback = errorCompletion

        // Runs after the new callbacks are stored; it cancels the previous run's subscriptions but
        // leaves the callbacks in place.
        dispose()

        // Keeps only companies whose status is exactly approveAllowed; a null status or any other
        // value drops the company, e.g. {A: approveAllowed, B: null} gives [A].
        val approvalAllowedCompanyTypes = mutableListOf<LeasingCompany>()
        for (level in partnerApprovalsStates.keys) {
            if (partnerApprovalsStates[level] == TripsApproveStatus.approveAllowed) {
                approvalAllowedCompanyTypes.add(level)
            }
        }

        if (approvalAllowedCompanyTypes.isNotEmpty()) {
            requestPartnerReports(approvalAllowedCompanyTypes, organisationId, month, tripsUsageType)
            { fenviLioResults: List<PartnerReportResult>, alreadyReportedInternally: Boolean ->

                val allReportInfosAreSuccessful = fenviLioResults.all { info ->
                    info.isSuccess
                }

                // A single failed partner result is enough to take the else branch.
                if (allReportInfosAreSuccessful) {
                    // If no partner result was reported internally, the month status is fetched
                    // from the service. Otherwise an empty successful report is built locally and
                    // the service call is skipped.
                    if (!alreadyReportedInternally) {
                        requestMonthReport(
                            fenviLioResults,
                            organisationId,
                            month,
                            isValleVel,
                            reportFormat,
                            tripType
                        )
                        return@requestPartnerReports
                    }
                    val report = MonthlyReport()
                    report.success = true
                    onReportReady(report, fenviLioResults,
                                  organisationId, month, isValleVel, reportFormat, tripType
                    )
                } else {
                    val report = MonthlyReport()
                    report.success = false
                    // This goes to the completion argument directly rather than through
                    // onReportReady, so no save is attempted and the flag is false.
                    completion?.invoke(report, fenviLioResults, false)
                }
            }
        } else {
            // With no company awaiting approval, the month status is fetched with an empty partner
            // list.
            requestMonthReport(
                emptyList(),
                organisationId,
                month,
                isValleVel,
                reportFormat,
                tripType
            )
        }
    }


    private fun onReportReady(
        report: MonthlyReport,
        fenviLioResults: List<PartnerReportResult>,
        organisationId: Int,
        month: Date,
        isValleVel: Boolean,
        reportFormat: ReportFormat,
        tripType: TripType
    ) {
        // Only this branch saves the report; the other reports false as the save flag.
        if (isValleVel) {
            sendValleVelEmail(
                    report, fenviLioResults, organisationId, month, reportFormat, tripType
            )
        } else {
            reportCallback?.invoke(
                    report, fenviLioResults, false
            )
        }
    }

    private fun requestMonthReport(
        fenviLioResults: List<PartnerReportResult>,
        organisationId: Int,
        month: Date,
        isValleVel: Boolean,
        reportFormat: ReportFormat,
        tripType: TripType
    ) {

        // Year and month are taken from the given date. A failure here goes to errorCallback,
        // unlike a failed save.
        monthSubscription = tripsService.getCurrentStatus(organisationId, getYear(month), getMonth(month))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ monthPeriodReport ->
                onReportReady(
                    monthPeriodReport,
                    fenviLioResults,
                    organisationId,
                    month,
                    isValleVel,
                    reportFormat,
                    tripType
                )
            }, { error ->
                errorCallback?.invoke(error)
            })
    }

    private fun requestPartnerReports(
        partnerCompanyTypes: List<LeasingCompany>,
        organisationId: Int,
        month: Date,
        tripsUsageType: UsageType?,
        completion: ((List<PartnerReportResult>, Boolean) -> Unit)?
    ) {

        reportPeriodUseCase.fetchPartnerReports(
                partnerCompanyTypes, organisationId, month, tripsUsageType
        ) { fenviLioResults: List<PartnerReportResult>, alreadyReportedInternally: Boolean ->
            completion?.invoke(fenviLioResults, alreadyReportedInternally)
        }
    }

    private fun sendValleVelEmail(
            report: MonthlyReport,
            fenviLioResults: List<PartnerReportResult>,
            organisationId: Int,
            month: Date,
            reportFormat: ReportFormat,
            tripType: TripType
    ) {

        // The save covers the whole calendar month of the given date, and a missing infoMessage is
        // sent as an empty summary.
        val begin = month.startOfMonth()
        val end = month.endOfMonth()
        val reportSummary = report.infoMessage ?: String()
        tripsSubscription = tripsService.saveReport(
                organisationId, begin, end, reportFormat, tripType, reportSummary
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success ->
                    reportCallback?.invoke(
                            report, fenviLioResults, success
                    )
                }) {
                    // A failed save is reported through reportCallback with false, not through
                    // errorCallback.
                    reportCallback?.invoke(
                            report, fenviLioResults, false
                    )
                }
    }

}
