package app.model3

import app.fleet2.CreateUserResult
import com.google.gson.annotations.SerializedName

/** The reply of User.asmx/CreateUserForDevice: how creating the user for the device ended. */
class MachineStatusHolder {
    @SerializedName("Status")
    val status: CreateUserResult? = null
}
