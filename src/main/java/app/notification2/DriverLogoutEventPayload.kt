/*
 * Carries the machine id and login method that Gson reads from a logout push payload. Equality,
 * hashing and the text form use both fields.
 */
package app.notification2

import app.fleet2.LoginMethod
import com.google.gson.annotations.SerializedName

class DriverLogoutEventPayload {
    /**
     * The field has no public getter, so outside code sees this id only through equals, hashCode
     * and toString.
     */
    @SerializedName("MachineId")
    private var machineId = 0

    @SerializedName("LoginType")
    var loginType: LoginMethod? = null
        private set
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DriverLogoutEventPayload) {
            return false
        }
        return (machineId == other.machineId
                && loginType == other.loginType)
    }

    override fun hashCode(): Int {
        var result = machineId
        // A null loginType adds 0 here, via Kotlin's nullable hashCode.
        result = 31 * result + loginType.hashCode()
        return result
    }

    override fun toString(): String {
        return "DriverLogoutEventPNPayload(machineId=$machineId, machineLoginType=$loginType)"
    }
}
