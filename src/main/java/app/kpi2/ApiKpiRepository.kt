/*
 * Implements KpiRepository by formatting both window bounds as timestamps with milliseconds and a
 * literal Z. It sends them with the machine id and KPI name in one KpiService request body and
 * returns that call's Single directly.
 */
package app.kpi2

import app.api2.KpiService
import app.fleet2.KpiSample
import app.json.DateUtils2
import java.util.Date
import io.reactivex.Single

class ApiKpiRepository(private val apiKpi: KpiService): KpiRepository {
    override fun getKpiValues(machineId: Int, kpiName: String, startLocalDate: Date, endLocalDate: Date): Single<List<KpiSample>> {
        val startAtTxt = DateUtils2.formatDate(startLocalDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val endAtTxt = DateUtils2.formatDate(endLocalDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        return apiKpi.getAllValuesKpiDataForMachine(KpiService.GetAllValuesKpiDataForMachineBody(machineId, kpiName, startAtTxt, endAtTxt))
    }
}
