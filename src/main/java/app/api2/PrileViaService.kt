/*
 * Declares Retrofit calls to PrileVia.asmx, each returned as an RxJava Single: monthly trip
 * statistics per machine or per user, the passages of one trip, and calls that remove, add or
 * retime a passage. Ids link the calls: getPassagesForTrip and addPrileViaPassageForZone take a
 * tripId, while removePassage and updatePassageTime take a prileViaPassageId.
 */
package app.api2

import retrofit2.http.Body
import retrofit2.http.POST
import app.fleet2.TaxPassage
import app.fleet2.TaxZone
import app.fleet2.TripStatistics
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface PrileViaService {

    @POST("/ExternalServices/PrileVia.asmx/GetPrileViaSummary")
    fun getPrileViaSummary(@Body body: GetPrileViaSummaryBody): Single<TripStatistics>

    /**
     * year and month are plain integers with no range check here, so they reach the server exactly
     * as passed.
     */
    data class GetPrileViaSummaryBody(
        @SerializedName("machineId")
        val machineId: Int,
        @SerializedName("year")
        val year: Int,
        @SerializedName("month")
        val month: Int,
    )

    @POST("/ExternalServices/PrileVia.asmx/GetPrileViaSummaryForUser")
    fun getPrileViaSummaryForUser(
        @Body body: GetPrileViaSummaryForUserBody
    ): Single<TripStatistics>

    data class GetPrileViaSummaryForUserBody(
        @SerializedName("userId")
        val userId: Int,
        @SerializedName("year")
        val year: Int,
        @SerializedName("month")
        val month: Int,
    )

    @POST("/ExternalServices/PrileVia.asmx/GetPassagesForTrip")
    fun getPassagesForTrip(@Body body: GetPassagesForTripBody): Single<List<TaxPassage>>

    data class GetPassagesForTripBody(
        @SerializedName("tripId")
        val tripId: Int,
    )

    @POST("/ExternalServices/PrileVia.asmx/RemovePassage")
    fun removePassage(@Body body: RemovePassageBody): Single<Boolean>

    data class RemovePassageBody(
        @SerializedName("prileViaPassageId")
        val prileViaPassageId: Int
    )

    @POST("/ExternalServices/PrileVia.asmx/AddPrileViaPassageForZone")
    fun addPrileViaPassageForZone(@Body body: AddPrileViaPassageForZoneBody): Single<Boolean>

    /**
     * Gson writes zone as a nested JSON object; time is a plain string whose format is left to the
     * caller.
     */
    data class AddPrileViaPassageForZoneBody(
        @SerializedName("zone")
        val zone: TaxZone,
        @SerializedName("time")
        val time: String,
        @SerializedName("tripId")
        val tripId: Int,
    )

    /**
     * Unlike removePassage and addPrileViaPassageForZone, which return Boolean, this call returns
     * a Double.
     */
    @POST("/ExternalServices/PrileVia.asmx/UpdatePassageTime")
    fun updatePassageTime(@Body body: UpdatePassageTimeBody): Single<Double>

    data class UpdatePassageTimeBody(
        @SerializedName("prileViaPassageId")
        val prileViaPassageId: Int,
        @SerializedName("time")
        val time: String,
    )

}
