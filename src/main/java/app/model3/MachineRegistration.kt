package app.model3

import com.google.gson.annotations.SerializedName

/** A user overview row of the fleet users list: the user, the vehicle and the trip count. */
class MachineRegistration {
    @SerializedName("UserId")
    val userId: Int? = null

    @SerializedName("Name")
    val name: String? = null

    @SerializedName("CompanyName")
    val companyName: String? = null

    @SerializedName("MachineId")
    val machineId: Int? = null

    @SerializedName("RegistrationNumber")
    val registrationNumber: String? = null

    @SerializedName("TripsCount")
    val tripsCount: Int? = null
}
