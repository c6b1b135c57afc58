/*
 * Callback a host implements to learn which ProjectActivityTicket was clicked.
 */
package app.partnerprojects

import app.model.reporting.ProjectActivityTicket

interface PartnerProjectListener {
    fun onLorveNorClick(lorveNor: ProjectActivityTicket)
}
