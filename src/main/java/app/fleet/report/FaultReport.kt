/*
 * Gson model that pairs one fault-code group with a list of alarms.
 */
package app.fleet.report

import com.google.gson.annotations.SerializedName

class FaultReport {

    @SerializedName("FaultCodes")
    val faultCodes: FaultGroup? = null

    @SerializedName("Alarms")
    val alarms: List<ChargeItem> = emptyList()
}
