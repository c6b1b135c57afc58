/*
 * Pairs a row's view type with its payload, a group or a record.
 */
package refueling2

data class RefuelingHistoryItem(
    var viewType: ItemViewType = ItemViewType.unspecified,
    var payload: Any? = null
) {
    override fun toString(): String =
        "RefuelingHistoryRecyclerViewItem(viewType=$viewType, anObject=$payload)"
}
