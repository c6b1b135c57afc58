/*
 * Gson-mapped error reply whose readable part is the nested PartnerResponse held in error.
 */
package app.model.reporting

import com.google.gson.annotations.SerializedName

class ErrorResponse {
    @SerializedName("Message")
    private var message: String? = null

    @SerializedName("Error")
    var error: PartnerResponse? = null
        private set
}
