/*
 * Declares Retrofit calls to DailyCheck.asmx, each returned as an RxJava Single. One fetches
 * today's overview list without a body, one reports a machine's check result with an optional
 * ticketId, and one fetches a machine's instruction text. The paths have no leading slash, so they
 * resolve relative to the base URL's path.
 */
package app.api2

import retrofit2.http.Body
import retrofit2.http.POST
import app.fleet2.DailyCheckResponse
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface DailyCheckService {

    @POST("ExternalServices/DailyCheck.asmx/GetTodayDailyCheckOverview")
    fun getTodayDailyCheckOverview(): Single<List<DailyCheckResponse>>

    @POST("ExternalServices/DailyCheck.asmx/ReportDailyCheck")
    fun reportDailyCheck(@Body body: ReportDailyCheckBody): Single<Boolean>

    data class ReportDailyCheckBody(
        @SerializedName("machineId")
        val machineId: Int,
        @SerializedName("ticketId")
        val ticketId: Int?,
        @SerializedName("isSuccess")
        val isSuccess: Boolean,
        @SerializedName("remark")
        val remark: String
    )

    @POST("ExternalServices/DailyCheck.asmx/GetDailyCheckInstruction")
    fun getDailyCheckInstruction(@Body body: GetDailyCheckInstructionBody): Single<String>

    data class GetDailyCheckInstructionBody(
        @SerializedName("machineId")
        val machineId: Int,
    )

}
