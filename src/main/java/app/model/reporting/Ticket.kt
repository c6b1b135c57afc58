/*
 * Gson model of a ticket with id, name, description, external id, billable flag and
 * PreparationState status; clean restores a null status to unknown.
 */
package app.model.reporting

import app.fleet2.PreparationState
import app.model.Cleanable
import com.google.gson.annotations.SerializedName

class Ticket : Cleanable {
    @SerializedName("TicketId")
    var ticketId: Int? = null
        private set

    @SerializedName("Name")
    var name: String? = null
        private set

    @SerializedName("Description")
    var description: String? = null
        private set

    @SerializedName("ExternalId")
    var externalId: String? = null
        private set

    /**
     * Has no SerializedName, so Gson uses the key billable, and the flag stays writable from
     * outside.
     */
    var billable: Boolean = false

    @SerializedName("Status")
    var status: PreparationState? = PreparationState.unknown
        private set

    /**
     * Gson writes fields by reflection and stores a JSON null for Status as null despite the
     * default.
     */
    override fun clean() {
        if (status == null) {
            status = PreparationState.unknown
        }
    }
}
