/*
 * Bundles the machine, ticket id and mode sent to the accident details activity, under the JSON
 * keys given by SerializedName.
 */
package app.accident

import app.fleet2.Machine
import com.google.gson.annotations.SerializedName

data class MachineAccidentDetailsInputDataContainer(
    @SerializedName("Machine") val machine: Machine,
    @SerializedName("TicketId") val ticketId: Int,
    @SerializedName("ActionType") val actionType: AccidentDetailsMode,
)
