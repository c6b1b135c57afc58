package app.model3

import com.google.gson.annotations.SerializedName

/** A user overview row of the fleet users list: the user, the vehicle and the trip count. */
class MachineRegistration {
    @SerializedName("UserId")
    var userId: Int? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("CompanyName")
    var companyName: String? = null

    @SerializedName("MachineId")
    var machineId: Int? = null

    @SerializedName("RegistrationNumber")
    var registrationNumber: String? = null

    @SerializedName("TripsCount")
    var tripsCount: Int? = null
}
