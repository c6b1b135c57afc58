/*
 * Gson-mapped named group of ticket fields; only parsing fills the list.
 */
package app.ticket

import com.google.gson.annotations.SerializedName

class TicketFieldGroup {
    @SerializedName("Name")
    var name: String? = null
    @SerializedName("TicketFields")
    var ticketFields: List<TicketField> = emptyList()
        private set
}
