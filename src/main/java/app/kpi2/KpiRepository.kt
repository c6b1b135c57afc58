/*
 * Fetches one machine's samples of a named KPI over a date window.
 */
package app.kpi2

import app.fleet2.KpiSample
import java.util.Date
import io.reactivex.Single

interface KpiRepository {
    fun getKpiValues(machineId: Int, kpiName: String, startLocalDate: Date, endLocalDate: Date): Single<List<KpiSample>>
}
