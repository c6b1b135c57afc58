/*
 * Declares a Retrofit interface whose methods each POST a Gson-serialized body to an Alnotec.asmx
 * endpoint and return an RxJava Single holding the parsed reply or an error. Every body class
 * carries username and password, so callers must supply credentials on each call, not only on
 * verifyLogin.
 */
package app.api2

import alnotec.ReportButtonInfo
import alnotec.ReportPeriodDataResponse
import alnotec.VerifyLoginResponse
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface AlnoTecService {

    /**
     * The leading slash makes Retrofit resolve the path from the host root, dropping any path on
     * the base URL; the request is sent when the Single is subscribed.
     */
    @POST("/ExternalServices/Alnotec.asmx/VerifyLogin")
    fun verifyLogin(@Body body: VerifyLoginBody): Single<VerifyLoginResponse>

    data class VerifyLoginBody(
        @SerializedName("username")
        val username: String,
        @SerializedName("password")
        val password: String,
    )

    @POST("/ExternalServices/Alnotec.asmx/GetAlnoTecReportButtonInfo")
    fun getAlnoTecReportButtonInfo(
        @Body body: GetAlnoTecReportButtonInfoBody
    ): Single<ReportButtonInfo>

    data class GetAlnoTecReportButtonInfoBody(
        @SerializedName("machineId")
        val machineId: Int,
        @SerializedName("selectedYear")
        val selectedYear: Int,
        @SerializedName("selectedMonth")
        val selectedMonth: Int,
        @SerializedName("username")
        val username: String,
        @SerializedName("password")
        val password: String,
    )

    @POST("/ExternalServices/Alnotec.asmx/ReportPeriodData")
    fun reportPeriodData(@Body body: ReportPeriodDataBody): Single<ReportPeriodDataResponse>

    /**
     * isDryRun is sent under the JSON key dryrun; this body has the same fields as ReportDataBody,
     * and both endpoints reply with ReportPeriodDataResponse.
     */
    data class ReportPeriodDataBody(
        @SerializedName("machineId")
        val machineId: Int,
        @SerializedName("selectedYear")
        val selectedYear: Int,
        @SerializedName("selectedMonth")
        val selectedMonth: Int,
        @SerializedName("dryrun")
        val isDryRun: Boolean,
        @SerializedName("username")
        val username: String,
        @SerializedName("password")
        val password: String,
    )

    @POST("/ExternalServices/Alnotec.asmx/ReportData")
    fun reportData(@Body body: ReportDataBody): Single<ReportPeriodDataResponse>

    data class ReportDataBody(
        @SerializedName("machineId")
        val machineId: Int,
        @SerializedName("selectedYear")
        val selectedYear: Int,
        @SerializedName("selectedMonth")
        val selectedMonth: Int,
        @SerializedName("dryrun")
        val isDryRun: Boolean,
        @SerializedName("username")
        val username: String,
        @SerializedName("password")
        val password: String,
    )
}
