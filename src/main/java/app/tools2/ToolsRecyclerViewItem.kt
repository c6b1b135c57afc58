/*
 * Pairs a view type with an untyped, possibly null payload object.
 */
package app.tools2

data class ToolsRecyclerViewItem(
    val viewType: ToolViewType,
    val anObject: Any?,
)
