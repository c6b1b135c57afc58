/*
 * Declares the Retrofit service for rental offices and their vehicles, where each call is a POST
 * that returns an RxJava Single. getOffices sends no body, and the others send one of the nested
 * data classes serialized by Gson. Office ids drive the ready and returned vehicle lists and
 * setRentReady, while machine ids address a single vehicle.
 */
package app.api2

import app.fleet.report.FaultReport
import app.fleet.report.OfficeInfo
import app.fleet.report.TripSummary
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface RentalApi {

    @POST("/ExternalServices/Rental.asmx/GetOffices")
    fun getOffices(): Single<List<OfficeInfo>>

    @POST("/ExternalServices/Rental.asmx/GetVehicleAlarms")
    fun getVehicleAlarms(@Body body: GetVehicleAlarmsBody): Single<FaultReport>

    @POST("/ExternalServices/Rental.asmx/UpdateVehicle")
    fun updateVehicle(@Body body: UpdateVehicleBody): Single<Boolean>

    @POST("/ExternalServices/Rental.asmx/GetReadyVehicles")
    fun getReadyVehicles(@Body body: GetReadyVehiclesBody): Single<List<TripSummary>>

    @POST("/ExternalServices/Rental.asmx/GetReturnedVehicles")
    fun getReturnedVehicles(@Body body: GetReturnedVehiclesBody): Single<List<TripSummary>>

    @POST("/ExternalServices/Rental.asmx/SetRentReady")
    fun setRentReady(@Body body: SetRentReadyBody): Single<Boolean>


    data class GetVehicleAlarmsBody(
        @SerializedName("machineId") val machineId: Int
    )

    data class UpdateVehicleBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("comment") val comment: String,
        @SerializedName("odometer") val odometer: Double,
    )

    data class GetReadyVehiclesBody(
        @SerializedName("officeId") val officeId: Int
    )

    data class GetReturnedVehiclesBody(
        @SerializedName("officeId") val officeId: Int
    )

    /**
     * A single call covers both directions: isReady marks the vehicle ready or not ready for rent
     * at the given office.
     */
    data class SetRentReadyBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("officeId") val officeId: Int,
        @SerializedName("isReady") val isReady: Boolean,
    )
}
