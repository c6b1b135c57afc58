package app.machines3

interface SelectableItem {
    val position: Int
    var isSelected: Boolean
    val label: String?
    val text: String

    /**
     * By default an item is not expandable and has no data and no icon.
     */
    val isExpandable: Boolean
        get() = false

    val data: Any?
        get() = null

    val iconResId: Int?
        get() = null
}
