package app.machines3

interface SelectableItem {
    val position: Int
    var isSelected: Boolean
    val text: String

    /**
     * By default an item is not expandable and has no label, subtitle, data or icon.
     */
    val label: String?
        get() = null

    val isExpandable: Boolean
        get() = false

    val subtitle: String?
        get() = null

    val data: Any?
        get() = null

    val iconResId: Int?
        get() = null
}
