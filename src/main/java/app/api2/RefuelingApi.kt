/*
 * Declares the Retrofit service for a machine's fuel records, where each call is a POST that
 * returns an RxJava Single, so nothing is sent until the Single is subscribed. Each call except
 * none takes one of the nested data classes as its JSON body, and Gson writes it using the
 * @SerializedName keys. The history and add calls are keyed by machineId, while update, delete and
 * single fetch use refuelingId. Writes report their outcome only as a Boolean.
 */
package app.api2

import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Single
import model.RefuelingRecord
import com.google.gson.annotations.SerializedName

interface RefuelingApi {

    @POST("/ExternalServices/Refueling.asmx/GetRefuelingHistory")
    fun getRefuelingHistory(@Body body: GetRefuelingHistoryBody): Single<List<RefuelingRecord>>

    @POST("/ExternalServices/Refueling.asmx/AddRefueling")
    fun addRefueling(@Body body: AddRefuelingBody): Single<Boolean>

    @POST("/ExternalServices/Refueling.asmx/UpdateRefueling")
    fun updateRefueling(@Body body: UpdateRefuelingBody): Single<Boolean>

    @POST("/ExternalServices/Refueling.asmx/DeleteRefueling")
    fun deleteRefueling(@Body body: DeleteRefuelingBody): Single<Boolean>

    @POST("/ExternalServices/Refueling.asmx/GetRefueling")
    fun getRefueling(@Body body: GetRefuelingBody): Single<RefuelingRecord>

    data class GetRefuelingHistoryBody(
        @SerializedName("machineId") val machineId: Int
    )

    /**
     * AddRefuelingBody and UpdateRefuelingBody carry the same fields except the first. Add points
     * at a machine, while update points at an existing record. The date goes out as a ready-made
     * String, so the caller decides its format.
     */
    data class AddRefuelingBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("date") val date: String,
        @SerializedName("liters") val liters: Double,
        @SerializedName("totalCost") val totalCost: Double,
        @SerializedName("vat") val vat: Double,
        @SerializedName("isFullTank") val isFullTank: Boolean,
        @SerializedName("odometer") val odometer: Double,
        @SerializedName("files") val files: List<FileBody>,
    )

    data class UpdateRefuelingBody(
        @SerializedName("refuelingId") val refuelingId: Int,
        @SerializedName("date") val date: String,
        @SerializedName("liters") val liters: Double,
        @SerializedName("totalCost") val totalCost: Double,
        @SerializedName("vat") val vat: Double,
        @SerializedName("isFullTank") val isFullTank: Boolean,
        @SerializedName("odometer") val odometer: Double,
        @SerializedName("files") val files: List<FileBody>,
    )

    data class DeleteRefuelingBody(
        @SerializedName("refuelingId") val refuelingId: Int
    )

    data class GetRefuelingBody(
        @SerializedName("refuelingId") val refuelingId: Int
    )
}
