/*
 * Maps adapter view types to the ints that RecyclerView passes around.
 */
package app.fleet

enum class ViewType(val value:Int) {
    cell(0),
    loadingCell(1);

    companion object {
        fun fromValue(value:Int): ViewType? = values().firstOrNull { it.value == value }
    }
}
