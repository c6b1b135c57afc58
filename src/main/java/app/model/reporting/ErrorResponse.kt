package app.model.reporting

import ww.c_2

class ErrorResponse {
    @c_2("Message")
    private var message: String? = null

    @c_2("Error")
    var error: PartnerResponse? = null
        private set
}
