/*
 * Placeholder group with no title, summary or items that is never collapsible and never loading.
 */
package app.machines3

class EmptyGroup : ExpandableGroup {
    override val title: String? = null

    // Always expanded; attempts to collapse are ignored.
    override var isExpanded: Boolean
        get() = true
        set(value) {}

    override val summary: String? = null
    override var items: List<SelectableItem>? = null
    override fun isCollapsible(): Boolean = false
    override fun isLoading(): Boolean = false
}
