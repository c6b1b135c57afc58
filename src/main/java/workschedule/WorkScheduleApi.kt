package workschedule

import app.fleet2.CarUsageType
import app.schedule.WorkDay
import app.schedule.WorkSchedule
import nz.i_2

interface WorkScheduleApi {
    /**
     * Failures and results are carried in the returned wrapper, not thrown.
     */
    fun loadSchedule(vehicleId: Int): i_2<WorkSchedule>
    fun updateMachineType(vehicleId: Int, machineType: CarUsageType): i_2<Boolean>
    /**
     * Days lacking day, start, end or active are dropped before sending.
     */
    fun saveScheduleDays(vehicleId: Int, workScheduleDays: List<WorkDay>): i_2<Boolean>
}
