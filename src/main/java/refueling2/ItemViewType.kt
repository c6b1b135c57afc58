/*
 * Lists the row kinds whose integer values the adapter uses as RecyclerView view types.
 */
package refueling2

enum class ItemViewType(val value: Int) {
    unspecified(-1),
    refuelingContainerHeader(0),
    refuelingCell(1);
    companion object {
        fun findByValue(value: Int): ItemViewType? = values().find { it.value == value }
    }
}
