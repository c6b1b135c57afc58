/*
 * Holds the machine id and login method that Gson reads from the "MachineId" and "LoginType" JSON
 * keys. The setters are private and nothing in the class assigns them, so the values come only
 * from deserialization. Both fields take part in equality, hashing and the text form.
 */
package app.notification2

import app.fleet2.LoginMethod
import com.google.gson.annotations.SerializedName

class DriverLoginEventPayload {
    @SerializedName("MachineId")
    var machineId = 0
        private set

    @SerializedName("LoginType")
    var loginType: LoginMethod? = null
        private set
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DriverLoginEventPayload) {
            return false
        }
        return (machineId == other.machineId
                && loginType == other.loginType)
    }

    override fun hashCode(): Int {
        var result = machineId
        // A null loginType hashes as 0 through Kotlin's nullable hashCode extension.
        result = 31 * result + loginType.hashCode()
        return result
    }

    override fun toString(): String {
        return "DriverLoginEventPNPayload(machineId=$machineId, machineLoginType=$loginType)"
    }
}
