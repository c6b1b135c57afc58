/*
 * Declares the Retrofit service that lists machines with their positions and sets a sensor's
 * description, each as a POST that returns an RxJava Single.
 */
package app.api2

import app.fleet2.MachineWithPosition
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface SensorApi {

    @POST("/ExternalServices/Sensor.asmx/GetVehicleSensorOverview")
    fun getVehicleSensorOverview(): Single<List<MachineWithPosition>>

    @POST("/ExternalServices/Sensor.asmx/SetVehicleSensorDescription")
    fun setVehicleSensorDescription(@Body body: SetVehicleSensorDescriptionBody): Single<Boolean>

    /**
     * These JSON keys start with a capital letter, unlike the other bodies, and must stay as
     * written.
     */
    data class SetVehicleSensorDescriptionBody(
        @SerializedName("MachineId") val machineId: Int,
        @SerializedName("SensorId") val sensorId: Int,
        @SerializedName("Description") val description: String,
    )
}
