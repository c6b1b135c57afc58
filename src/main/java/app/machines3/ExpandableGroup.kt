/*
 * Contract for collapsible list headers: title, expansion state, selection summary, items and
 * loading flag.
 */
package app.machines3

interface ExpandableGroup {
    val title: String?
    var isExpanded: Boolean
    val summary: String?
    val items: List<SelectableItem>?

    fun isCollapsible(): Boolean

    fun isLoading(): Boolean
}
