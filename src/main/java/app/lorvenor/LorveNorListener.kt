package app.lorvenor

import app.model.reporting.ProjectActivityTicket

/**
 * Receives taps on project cells only. Header taps are handled inside the adapter.
 */
interface LorveNorListener {
    fun onLorveNorClick(lorveNor: ProjectActivityTicket)
}
