package refueling.data

import app.fleet2.FileInfo
import model.RefuelingRecord
import java.util.Date
import nz.i_2

/**
 * Refueling records of a machine. Adding is keyed by machineId, while reading, updating and
 * deleting are keyed by refuelingId.
 */
interface RefuelingRepository {

    fun addRefueling(
        machineId: Int,
        date: Date,
        liters: Double,
        cost: Double,
        vatPercent: Double,
        isFullTank: Boolean,
        odometer: Double,
        filesList: List<FileInfo>
    ): i_2<Boolean>

    fun updateRefueling(
        refuelingId: Int,
        date: Date,
        liters: Double,
        cost: Double,
        vatPercent: Double,
        isFullTank: Boolean,
        odometer: Double,
        filesList: List<FileInfo>
    ): i_2<Boolean>

    fun deleteRefueling(refuelingId: Int): i_2<Boolean>

    fun getRefuelings(machineId: Int): i_2<List<RefuelingRecord>>

    fun getRefueling(refuelingId: Int): i_2<RefuelingRecord>

}
