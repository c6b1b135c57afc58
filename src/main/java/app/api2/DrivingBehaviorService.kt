/*
 * Declares two Retrofit POST calls to the GalreRio endpoints. One asks for driver rankings of one
 * behavior type over a date range, the other for one machine's daily summary of a behavior type.
 * Both take the dates as strings and return RxJava Singles.
 */
package app.api2

import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import ranking.DriverRanking
import ranking.RankingSummary
import retrofit2.http.Body
import retrofit2.http.POST

interface DrivingBehaviorService {

    @POST("/ExternalServices/GalreRio.asmx/GetLanveLiaForType")
    fun getLanveLiaForType(@Body body: GetLanveLiaForTypeBody): Single<List<DriverRanking>>

    data class GetLanveLiaForTypeBody(
        @SerializedName("behaviorType") val behaviorType: Int,
        @SerializedName("startLocalDate") val startLocalDate: String,
        @SerializedName("endLocalDate") val endLocalDate: String
    )

    /**
     * Unlike the ranking call, this one is scoped to a single machineId.
     */
    @POST("/ExternalServices/GalreRio.asmx/GetDailyGalreRio")
    fun getDailyGalreRio(@Body body: GetDailyDrivingBehaviorBody): Single<RankingSummary>

    data class GetDailyDrivingBehaviorBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("behaviorType") val behaviorType: Int,
        @SerializedName("startLocalDate") val startLocalDate: String,
        @SerializedName("endLocalDate") val endLocalDate: String
    )

}
