/*
 * Passes each DailyCheckApi call straight to DailyCheckService, wrapping arguments in the
 * service's request bodies. The service's Single is returned unchanged, so threading, errors and
 * when the call runs all come from the service.
 */
package app.dailycheck

import app.api2.DailyCheckService
import app.api2.DailyCheckService.GetDailyCheckInstructionBody
import app.api2.DailyCheckService.ReportDailyCheckBody
import app.fleet2.DailyCheckResponse
import io.reactivex.Single

class DailyCheckApiImpl(
    private val apiDailyCheck: DailyCheckService
) : DailyCheckApi {

    override fun getDailyChecks(): Single<List<DailyCheckResponse>> {
        return apiDailyCheck.getTodayDailyCheckOverview()
    }

    /**
     * resultSummary may be null and is passed into the body as is, in the same order as the
     * parameters.
     */
    override fun submitCheck(machineId: Int, resultSummary: Int?, isPassed: Boolean, remark: String): Single<Boolean> {
        return apiDailyCheck.reportDailyCheck(
            ReportDailyCheckBody(machineId, resultSummary, isPassed, remark)
        )
    }

    /**
     * The status string comes from the service's daily-check instruction call for this machine.
     */
    override fun fetchCheckStatus(machineId: Int): Single<String> {
        return apiDailyCheck.getDailyCheckInstruction(
            GetDailyCheckInstructionBody(machineId)
        )
    }
}
