package app.api2

import b30.a_2
import b30.o
import nz.i_2
import model.RefuelingRecord
import ww.c_2

interface RefuelingApi {

    @o("/ExternalServices/Refueling.asmx/GetRefuelingHistory")
    fun getRefuelingHistory(@a_2 body: GetRefuelingHistoryBody): i_2<List<RefuelingRecord>>

    @o("/ExternalServices/Refueling.asmx/AddRefueling")
    fun addRefueling(@a_2 body: AddRefuelingBody): i_2<Boolean>

    @o("/ExternalServices/Refueling.asmx/UpdateRefueling")
    fun updateRefueling(@a_2 body: UpdateRefuelingBody): i_2<Boolean>

    @o("/ExternalServices/Refueling.asmx/DeleteRefueling")
    fun deleteRefueling(@a_2 body: DeleteRefuelingBody): i_2<Boolean>

    @o("/ExternalServices/Refueling.asmx/GetRefueling")
    fun getRefueling(@a_2 body: GetRefuelingBody): i_2<RefuelingRecord>

    data class GetRefuelingHistoryBody(
        @c_2("machineId") val machineId: Int
    )

    /**
     * files is not nullable; a refueling with no attachments passes an empty list.
     */
    data class AddRefuelingBody(
        @c_2("machineId") val machineId: Int,
        @c_2("date") val date: String,
        @c_2("liters") val liters: Double,
        @c_2("totalCost") val totalCost: Double,
        @c_2("vat") val vat: Double,
        @c_2("isFullTank") val isFullTank: Boolean,
        @c_2("odometer") val odometer: Double,
        @c_2("files") val files: List<FileBody>,
    )

    /**
     * Same fields as AddRefuelingBody but keyed by refuelingId instead of machineId, so an update
     * carries no machine and cannot move a record to another one.
     */
    data class UpdateRefuelingBody(
        @c_2("refuelingId") val refuelingId: Int,
        @c_2("date") val date: String,
        @c_2("liters") val liters: Double,
        @c_2("totalCost") val totalCost: Double,
        @c_2("vat") val vat: Double,
        @c_2("isFullTank") val isFullTank: Boolean,
        @c_2("odometer") val odometer: Double,
        @c_2("files") val files: List<FileBody>,
    )

    data class DeleteRefuelingBody(
        @c_2("refuelingId") val refuelingId: Int
    )

    data class GetRefuelingBody(
        @c_2("refuelingId") val refuelingId: Int
    )
}
