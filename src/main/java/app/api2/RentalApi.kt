package app.api2

import app.fleet.report.FaultReport
import app.fleet.report.OfficeInfo
import app.fleet.report.TripSummary
import b30.a_2
import b30.o
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface RentalApi {

    @o("/ExternalServices/Rental.asmx/GetOffices")
    fun getOffices(): Single<List<OfficeInfo>>

    @o("/ExternalServices/Rental.asmx/GetVehicleAlarms")
    fun getVehicleAlarms(@a_2 body: GetVehicleAlarmsBody): Single<FaultReport>

    @o("/ExternalServices/Rental.asmx/UpdateVehicle")
    fun updateVehicle(@a_2 body: UpdateVehicleBody): Single<Boolean>

    @o("/ExternalServices/Rental.asmx/GetReadyVehicles")
    fun getReadyVehicles(@a_2 body: GetReadyVehiclesBody): Single<List<TripSummary>>

    @o("/ExternalServices/Rental.asmx/GetReturnedVehicles")
    fun getReturnedVehicles(@a_2 body: GetReturnedVehiclesBody): Single<List<TripSummary>>

    @o("/ExternalServices/Rental.asmx/SetRentReady")
    fun setRentReady(@a_2 body: SetRentReadyBody): Single<Boolean>


    data class GetVehicleAlarmsBody(
        @SerializedName("machineId") val machineId: Int
    )

    data class UpdateVehicleBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("comment") val comment: String,
        @SerializedName("odometer") val odometer: Double,
    )

    /**
     * Ready and returned lists are both selected by office, while the alarm and vehicle update
     * calls go by machine.
     */
    data class GetReadyVehiclesBody(
        @SerializedName("officeId") val officeId: Int
    )

    data class GetReturnedVehiclesBody(
        @SerializedName("officeId") val officeId: Int
    )

    /**
     * isReady is a flag, so this one call both sets and clears readiness of a machine at an
     * office.
     */
    data class SetRentReadyBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("officeId") val officeId: Int,
        @SerializedName("isReady") val isReady: Boolean,
    )
}
