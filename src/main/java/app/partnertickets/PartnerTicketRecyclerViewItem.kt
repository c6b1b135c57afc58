/*
 * Pairs a view type with an optional payload of any kind, and treats two items as equal only when
 * both their view type and payload are equal.
 */
package app.partnertickets

class PartnerTicketRecyclerViewItem(var viewType: PartnerTicketViewType = PartnerTicketViewType.unspecified, var anObject: Any? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is PartnerTicketRecyclerViewItem) {
            return false
        }

        if (viewType != other.viewType) {
            return false
        }

        if (anObject != other.anObject) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = viewType.hashCode()
        // A null payload counts as 0, so an item with no payload hashes to 31 times its view
        // type's hash.
        result = 31 * result + (anObject?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BeldaDorTicketsRecyclerViewItem(viewType=$viewType, anObject=$anObject)"
    }

}
