/*
 * Declares the daily-check calls as RxJava Singles: today's overview, reporting a result, and a
 * per-machine string.
 */
package app.dailycheck

import app.fleet2.DailyCheckResponse
import io.reactivex.Single

interface DailyCheckApi {
    fun getDailyChecks(): Single<List<DailyCheckResponse>>
    fun submitCheck(machineId: Int, resultSummary: Int?, isPassed: Boolean, remark: String): Single<Boolean>
    fun fetchCheckStatus(machineId: Int): Single<String>
}
