package app.model.reporting

import app.fleet2.ErrorCode
import app.fleet2.LeasingCompany
import ww.c_2

/**
 * All three fields are nullable, so callers must handle each being absent.
 */
class PartnerResponse {

    @c_2("Type")
    var type: ErrorCode? = null
        private set

    @c_2("Data")
    var data: TripList? = null
        private set

    @c_2("PartnerType")
    var partnerType: LeasingCompany? = null
        private set
}
