/*
 * Maps each PreparationState of a partner ticket to its localized status text. The exhaustive when
 * forces every new state to get a key.
 */
package app.mapping

import app.fleet2.PreparationState
import app.i18n.normalize

/**
 * Keys follow the state names one to one under the fixed partner_integration_ticket_status_
 * prefix.
 */
fun PreparationState.partnerTicketStatusText(): String {
    return when (this) {
        PreparationState.unknown -> "partner_integration_ticket_status_unknown".normalize()
        PreparationState.started -> "partner_integration_ticket_status_started".normalize()
        PreparationState.underpreparation -> "partner_integration_ticket_status_underpreparation".normalize()
        PreparationState.prepared -> "partner_integration_ticket_status_prepared".normalize()
        PreparationState.completed -> "partner_integration_ticket_status_completed".normalize()
        PreparationState.released -> "partner_integration_ticket_status_released".normalize()
        PreparationState.reported -> "partner_integration_ticket_status_reported".normalize()
    }
}
