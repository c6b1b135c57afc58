/*
 * Row kinds of the work order list with the int codes RecyclerView uses as view types.
 */
package app.ticketlist

enum class WorkOrderViewType(val value: Int) {
    unspecified(-1),
    workOrderTicketsContainerHeader( 0 ),
    workOrderTicketCell( 1 ),
    workOrderTicketLoadingCell( 2 ),
    ;

    companion object {
        /**
         * Scans the entries linearly and returns null when no code matches.
         */
        fun findByValue(value: Int): WorkOrderViewType? {
            for (e in values()) {
                if (e.value == value) return e
            }
            return null
        }
    }
}
