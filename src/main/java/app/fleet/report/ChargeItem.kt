/*
 * Gson model of a described amount. Amount stays 0 when its key is absent.
 */
package app.fleet.report

import com.google.gson.annotations.SerializedName

class ChargeItem {

    @SerializedName("Description")
    val description: String? = null

    @SerializedName("Amount")
    val amount: Int? = 0
}
