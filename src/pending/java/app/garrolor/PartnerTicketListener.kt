package app.garrolor

import com.tortevio.unified.api.entities.brarovel.PartnerTicket

/**
 * Called with the ticket whose content area was tapped in the adapter.
 */
interface PartnerTicketListener {
    fun onTicketSelected(ticket: PartnerTicket)
}
