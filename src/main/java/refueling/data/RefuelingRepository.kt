/*
 * Declares the remote operations on refueling records: add, update, delete, read one, and read a
 * machine's history. Each result is an RxJava Single that emits one value or an error.
 */
package refueling.data

import app.fleet2.FileInfo
import model.RefuelingRecord
import java.util.Date
import io.reactivex.Single

interface RefuelingRepository {

    /**
     * Records are created per machineId and afterwards addressed by refuelingId.
     */
    fun addRefueling(
        machineId: Int,
        date: Date,
        liters: Double,
        cost: Double,
        vatPercent: Double,
        isFullTank: Boolean,
        odometer: Double,
        filesList: List<FileInfo>
    ): Single<Boolean>

    fun updateRefueling(
        refuelingId: Int,
        date: Date,
        liters: Double,
        cost: Double,
        vatPercent: Double,
        isFullTank: Boolean,
        odometer: Double,
        filesList: List<FileInfo>
    ): Single<Boolean>

    fun deleteRefueling(refuelingId: Int): Single<Boolean>

    fun getRefuelings(machineId: Int): Single<List<RefuelingRecord>>

    fun getRefueling(refuelingId: Int): Single<RefuelingRecord>

}
