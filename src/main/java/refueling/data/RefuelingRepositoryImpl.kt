/*
 * Implements the refueling repository by turning each call's arguments into a RefuelingApi request
 * body and returning the API's Single as it is, with no caching or extra mapping. Add and update
 * prepare the same fields: the date becomes a string and files are converted with
 * FileInfo.toDtoList. Get, delete and history each wrap a single id.
 */
package refueling.data

import app.api2.RefuelingApi
import app.fleet2.FileInfo
import app.json.DateUtils2
import model.RefuelingRecord
import java.util.Date
import io.reactivex.Single

class RefuelingRepositoryImpl(
    private val apiRefueling: RefuelingApi,
) : RefuelingRepository {

    override fun addRefueling(
        machineId: Int,
        date: Date,
        liters: Double,
        cost: Double,
        vatPercent: Double,
        isFullTank: Boolean,
        odometer: Double,
        filesList: List<FileInfo>
    ): Single<Boolean> {
        // The pattern gives millisecond precision and a literal Z suffix; the text is UTC only if
        // DateUtils2.formatDate formats in UTC.
        val dateString = DateUtils2.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // Parameter names differ from body fields: cost is sent as totalCost and vatPercent as
        // vat.
        val body = RefuelingApi.AddRefuelingBody(
            machineId = machineId,
            date = dateString,
            liters = liters,
            totalCost = cost,
            vat = vatPercent,
            isFullTank = isFullTank,
            odometer = odometer,
            files = FileInfo.toDtoList(filesList)
        )
        return apiRefueling.addRefueling(body)
    }

    override fun getRefueling(refuelingId: Int): Single<RefuelingRecord> {
        val body = RefuelingApi.GetRefuelingBody(refuelingId)
        return apiRefueling.getRefueling(body)
    }

    override fun updateRefueling(
        refuelingId: Int,
        date: Date,
        liters: Double,
        cost: Double,
        vatPercent: Double,
        isFullTank: Boolean,
        odometer: Double,
        filesList: List<FileInfo>
    ): Single<Boolean> {
        // Same pattern as addRefueling; keep the two in step so the server receives one date
        // format.
        val dateString = DateUtils2.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // Carries refuelingId instead of machineId, so an update cannot move a record to another
        // machine.
        val body = RefuelingApi.UpdateRefuelingBody(
            refuelingId = refuelingId,
            date = dateString,
            liters = liters,
            totalCost = cost,
            vat = vatPercent,
            isFullTank = isFullTank,
            odometer = odometer,
            files = FileInfo.toDtoList(filesList)
        )
        return apiRefueling.updateRefueling(body)
    }

    override fun deleteRefueling(refuelingId: Int): Single<Boolean> {
        val body = RefuelingApi.DeleteRefuelingBody(refuelingId)
        return apiRefueling.deleteRefueling(body)
    }

    override fun getRefuelings(machineId: Int): Single<List<RefuelingRecord>> {
        // History is looked up by machineId, unlike the single-record calls, which use
        // refuelingId.
        val body = RefuelingApi.GetRefuelingHistoryBody(machineId)
        return apiRefueling.getRefuelingHistory(body)
    }
}
