/*
 * Maps the work-schedule interface onto VehicleApi calls. Loading and usage-type updates pass
 * straight through. Saving first turns each WorkDay into a map with Day, Start, End and Active
 * keys and drops any day missing one of them.
 */
package workschedule

import app.api2.VehicleApi
import app.fleet2.CarUsageType
import app.json.DateUtils2
import app.schedule.WorkDay
import app.schedule.WorkSchedule
import io.reactivex.Single

class WorkScheduleApiImpl(private val apiVehicle: VehicleApi) : WorkScheduleApi {

    private fun toDayMap(workDay: WorkDay): Map<String, Any>? {
        val day = workDay.day
        // Only the time is sent, as 24-hour hours and minutes with a literal colon, e.g. 07:30;
        // any date part is lost.
        val start = workDay.start?.let { DateUtils2.formatDate(it, "HH':'mm") }
        val end = workDay.end?.let { DateUtils2.formatDate(it, "HH':'mm") }
        val active = workDay.active
        // A day lacking any field yields null, so toDayMaps leaves it out instead of sending a
        // partial entry.
        return if (day == null || start == null || end == null || active == null) {
            null
        } else mapOf("Day" to day, "Start" to start, "End" to end, "Active" to active)
    }

    private fun toDayMaps(workDays: List<WorkDay>): List<Map<String, Any>> {
        val result = ArrayList<Map<String, Any>>()
        for (workDay in workDays) {
            toDayMap(workDay)?.let { result.add(it) }
        }

        return result
    }

    override fun loadSchedule(vehicleId: Int): Single<WorkSchedule> {
        return apiVehicle.getVehicleWorkSchedule(
            VehicleApi.GetVehicleWorkScheduleBody(vehicleId)
        )
    }

    override fun updateMachineType(vehicleId: Int, machineType: CarUsageType): Single<Boolean> {
        return apiVehicle.setVehicleUsageType(
            VehicleApi.SetVehicleUsageTypeBody(vehicleId, machineType.value)
        )
    }

    override fun saveScheduleDays(vehicleId: Int, workScheduleDays: List<WorkDay>): Single<Boolean> {
        val days = toDayMaps(workScheduleDays)
        return apiVehicle.setVehicleWorkSchedule(
            VehicleApi.SetVehicleWorkScheduleBody(vehicleId, days)
        )
    }
}
