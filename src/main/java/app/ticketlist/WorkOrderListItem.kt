/*
 * One row of the flattened list, pairing a view type with its payload. The payload is the group,
 * the ticket, or null for the loading row.
 */
package app.ticketlist

class WorkOrderListItem(var viewType: WorkOrderViewType = WorkOrderViewType.unspecified, var payload: Any? = null ) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorkOrderListItem) return false

        if (viewType != other.viewType) return false
        if (payload != other.payload) return false

        return true
    }

    override fun hashCode(): Int {
        var result = viewType.hashCode()
        // Combines with multiplier 31, and a null payload contributes 0, so equal items always
        // hash alike.
        result = 31 * result + (payload?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WorkOrderTicketsRecyclerViewItem(viewType=$viewType, anObject=$payload)"
    }
}
