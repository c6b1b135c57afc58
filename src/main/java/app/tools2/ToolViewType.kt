/*
 * Row kinds of the tools list, keyed by the RecyclerView view-type integer.
 */
package app.tools2

enum class ToolViewType(val value: Int) {

    toolCell(0),
    toolHeader(1);

    companion object {

        /**
         * Returns null for an integer that matches no constant.
         */
        fun fromValue(value: Int): ToolViewType? {
            return values().find { it.value == value }
        }
    }
}
