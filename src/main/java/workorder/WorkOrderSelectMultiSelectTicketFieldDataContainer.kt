/*
 * A mutable pair holding a multi-select type and the chosen text holder.
 */
package workorder

import app.ticket.TextHolder

data class WorkOrderSelectMultiSelectTicketFieldDataContainer(
    var multiSelectStringType: MultiSelectStringType?,
    var multiSelectTicketField: TextHolder?
)
