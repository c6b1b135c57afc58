/*
 * Gson model of a description together with its list of codes.
 */
package app.fleet.report

import com.google.gson.annotations.SerializedName

class FaultGroup {

    @SerializedName("Description")
    val description: String? = null

    @SerializedName("Codes")
    val codes: List<String>? = null
}
