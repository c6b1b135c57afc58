package app.model3

import app.fleet2.RegisterResult
import com.google.gson.annotations.SerializedName

/** The reply of User.asmx/CreateUser: how the registration of the new user ended. */
class DriverStatusHolder {
    @SerializedName("Status")
    val status: RegisterResult? = null
}
