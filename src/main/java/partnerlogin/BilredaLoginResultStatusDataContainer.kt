/*
 * Holds a login result status and its text, both read from JSON by Gson.
 */
package partnerlogin

import com.google.gson.annotations.SerializedName

data class BilredaLoginResultStatusDataContainer(
    @SerializedName("BilredaLoginResultStatus")
    val bilredaLoginResultStatus: ResultStatus,
    @SerializedName("Text")
    val text : String
) {
}
