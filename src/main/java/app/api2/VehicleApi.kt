/*
 * Wraps the vehicle web service in Retrofit. Each method POSTs a small body keyed by vehicleId to
 * a path under /ExternalServices/Vehicle.asmx and returns an RxJava Single. A schedule is read
 * back as a typed WorkSchedule but written as a list of raw maps.
 */
package app.api2

import app.schedule.WorkSchedule
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface VehicleApi {
    @POST("/ExternalServices/Vehicle.asmx/GetVehicleWorkSchedule")
    fun getVehicleWorkSchedule(
        @Body getVehicleWorkScheduleBody: GetVehicleWorkScheduleBody
    ): Single<WorkSchedule>

    @POST("/ExternalServices/Vehicle.asmx/SetVehicleUsageType")
    fun setVehicleUsageType(
        @Body setVehicleUsageTypeBody: SetVehicleUsageTypeBody
    ): Single<Boolean>

    @POST("/ExternalServices/Vehicle.asmx/SetVehicleWorkSchedule")
    fun setVehicleWorkSchedule(
        @Body setVehicleWorkScheduleBody: SetVehicleWorkScheduleBody
    ): Single<Boolean>

    data class SetVehicleUsageTypeBody(
        @SerializedName("vehicleId")
        private val vehicleId: Int,

        @SerializedName("type")
        private val machineType: Int,
    )

    data class GetVehicleWorkScheduleBody(
        @SerializedName("vehicleId")
        private val vehicleId: Int,
    )

    /**
     * Each map becomes one JSON object with its keys used exactly as given, so callers must build
     * the key names the server expects. Gson serializes each value from its runtime type.
     */
    data class SetVehicleWorkScheduleBody(
        @SerializedName("vehicleId")
        private val vehicleId: Int,

        @SerializedName("workDays")
        private val workDays: List<Map<String, Any>>,
    )
}
