package app.api2

import b30.a_2
import b30.o
import io.reactivex.Single
import model.RefuelingRecord
import com.google.gson.annotations.SerializedName

interface RefuelingApi {

    @o("/ExternalServices/Refueling.asmx/GetRefuelingHistory")
    fun getRefuelingHistory(@a_2 body: GetRefuelingHistoryBody): Single<List<RefuelingRecord>>

    @o("/ExternalServices/Refueling.asmx/AddRefueling")
    fun addRefueling(@a_2 body: AddRefuelingBody): Single<Boolean>

    @o("/ExternalServices/Refueling.asmx/UpdateRefueling")
    fun updateRefueling(@a_2 body: UpdateRefuelingBody): Single<Boolean>

    @o("/ExternalServices/Refueling.asmx/DeleteRefueling")
    fun deleteRefueling(@a_2 body: DeleteRefuelingBody): Single<Boolean>

    @o("/ExternalServices/Refueling.asmx/GetRefueling")
    fun getRefueling(@a_2 body: GetRefuelingBody): Single<RefuelingRecord>

    data class GetRefuelingHistoryBody(
        @SerializedName("machineId") val machineId: Int
    )

    /**
     * files is not nullable; a refueling with no attachments passes an empty list.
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

    /**
     * Same fields as AddRefuelingBody but keyed by refuelingId instead of machineId, so an update
     * carries no machine and cannot move a record to another one.
     */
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
