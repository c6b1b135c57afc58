/*
 * Vehicle work-schedule operations: loading a schedule, changing a vehicle's usage type and saving
 * its days, each as an Rx Single.
 */
package workschedule

import app.fleet2.CarUsageType
import app.schedule.WorkDay
import app.schedule.WorkSchedule
import io.reactivex.Single

interface WorkScheduleApi {
    fun loadSchedule(vehicleId: Int): Single<WorkSchedule>
    fun updateMachineType(vehicleId: Int, machineType: CarUsageType): Single<Boolean>
    fun saveScheduleDays(vehicleId: Int, workScheduleDays: List<WorkDay>): Single<Boolean>
}
