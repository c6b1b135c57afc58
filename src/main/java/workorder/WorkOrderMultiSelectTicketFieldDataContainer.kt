/*
 * Options for a multi-select ticket field, with their MultiSelectStringType and a fixed title.
 */
package workorder

import app.ticket.TextHolder

data class WorkOrderMultiSelectTicketFieldDataContainer(
    var multiSelectStringType: MultiSelectStringType,
    var multiSelectTicketFieldsList: List<TextHolder>,
    val title: String
)
