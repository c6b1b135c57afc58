package app.model3

import app.fleet2.CreateUserResult
import com.google.gson.annotations.SerializedName

/**
 * The reply of User.asmx/CreateUserForDevice: how the creation of the user for the device went.
 */
class MachineStatusHolder {
    @SerializedName("Status")
    val status: CreateUserResult? = null
}
