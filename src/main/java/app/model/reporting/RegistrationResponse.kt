package app.model.reporting

import app.fleet2.VehicleRequestResult
import ww.c_2

class RegistrationResponse {
    @c_2("RegistrationResult")
    var registrationResult: VehicleRequestResult = VehicleRequestResult.fail
        private set
}
