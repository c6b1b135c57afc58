/*
 * Registration reply whose single result stays VehicleRequestResult.fail when the JSON lacks
 * RegistrationResult.
 */
package app.model.reporting

import app.fleet2.VehicleRequestResult
import com.google.gson.annotations.SerializedName

class RegistrationResponse {
    @SerializedName("RegistrationResult")
    var registrationResult: VehicleRequestResult = VehicleRequestResult.fail
        private set
}
