package app.api2

import app.fleet.report.FaultReport
import app.fleet.report.OfficeInfo
import app.fleet.report.TripSummary
import b30.a_2
import b30.o
import nz.i_2
import com.google.gson.annotations.SerializedName

interface RentalApi {

    @o("/ExternalServices/Rental.asmx/GetOffices")
    fun getOffices(): i_2<List<OfficeInfo>>

    @o("/ExternalServices/Rental.asmx/GetVehicleAlarms")
    fun getVehicleAlarms(@a_2 body: GetVehicleAlarmsBody): i_2<FaultReport>

    @o("/ExternalServices/Rental.asmx/UpdateVehicle")
    fun updateVehicle(@a_2 body: UpdateVehicleBody): i_2<Boolean>

    @o("/ExternalServices/Rental.asmx/GetReadyVehicles")
    fun getReadyVehicles(@a_2 body: GetReadyVehiclesBody): i_2<List<TripSummary>>

    @o("/ExternalServices/Rental.asmx/GetReturnedVehicles")
    fun getReturnedVehicles(@a_2 body: GetReturnedVehiclesBody): i_2<List<TripSummary>>

    @o("/ExternalServices/Rental.asmx/SetRentReady")
    fun setRentReady(@a_2 body: SetRentReadyBody): i_2<Boolean>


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
