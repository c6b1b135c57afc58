/*
 * Maps each kind of list row to an Int view type; fromValue reverses the mapping and returns null
 * for any value that no entry holds.
 */
package app.ticketlist2

enum class RowType(val value: Int) {
    unspecified(-1),
    workOrderTicketTripsContainerHeader(0),
    workOrderTicketTripCell(1);

    companion object {
        fun fromValue(value: Int): RowType? {
            for (type in RowType.values()) {
                if (type.value == value) {
                    return type
                }
            }

            return null
        }
    }
}
