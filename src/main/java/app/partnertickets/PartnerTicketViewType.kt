/*
 * Maps integer view-type codes to list row kinds and back.
 */
package app.partnertickets

enum class PartnerTicketViewType(val value: Int) {
    unspecified(-1),
    partnerTicketHeader(0),
    partnerTicketCell(1);

    companion object {

        /**
         * Linear scan over all entries: findByValue(1) returns partnerTicketCell, while
         * findByValue(5) returns null.
         */
        fun findByValue(value: Int): PartnerTicketViewType? {
            values().forEach {
                if (it.value == value) return it
            }
            return null
        }
    }
}
