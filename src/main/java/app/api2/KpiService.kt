/*
 * Declares the Retrofit contract for the KPI service: one POST to Kpi.asmx sends a machine id, a
 * KPI name and a date window, and returns an RxJava Single of KpiSample items.
 */
package app.api2

import com.google.gson.annotations.SerializedName
import app.fleet2.KpiSample
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface KpiService {

    // ----------------------------------------------------------------
    // KPI DATA (per machine)
    // ----------------------------------------------------------------
    @POST("/ExternalServices/Kpi.asmx/GetAllValuesKpiDataForMachine")
    fun getAllValuesKpiDataForMachine(
        @Body body: GetAllValuesKpiDataForMachineBody
    ): Single<List<KpiSample>>




    /**
     * Both dates are plain strings, sent unchanged, so their format is whatever the caller builds.
     */
    data class GetAllValuesKpiDataForMachineBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("kpiName") val kpiName: String,
        @SerializedName("startLocalDate") val startLocalDate: String,
        @SerializedName("endLocalDate") val endLocalDate: String
    )

}
