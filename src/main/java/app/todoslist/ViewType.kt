/*
 * Maps each list row kind to a fixed integer. fromValue scans the entries in order and returns
 * null for an unmatched integer, such as 9.
 */
package app.todoslist

enum class ViewType(val value: Int) {
    headerCollapsed(0),
    headerExpanded(1),
    separateCell(2),
    resolvedSeparateCell(3),
    embeddedCell(4),
    resolvedEmbeddedCell(5),
    separatorLineCell(6),
    spaceCell(7),
    loadingCell(8);

    companion object {
        fun fromValue(value: Int): ViewType? {
            for (type in values()) {
                if (type.value == value) {
                    return type
                }
            }
            return null
        }
    }
}
