package app.model.reporting

import app.fleet2.PreparationState
import app.model.Cleanable
import ww.c_2

class Ticket : Cleanable {
    @c_2("TicketId")
    var ticketId: Int? = null
        private set

    @c_2("Name")
    var name: String? = null
        private set

    @c_2("Description")
    var description: String? = null
        private set

    @c_2("ExternalId")
    var externalId: String? = null
        private set

    var billable: Boolean = false

    @c_2("Status")
    var status: PreparationState? = PreparationState.unknown
        private set

    /**
     * Puts back the unknown default if status became null, so status is non-null after clean().
     */
    override fun clean() {
        if (status == null) {
            status = PreparationState.unknown
        }
    }
}
