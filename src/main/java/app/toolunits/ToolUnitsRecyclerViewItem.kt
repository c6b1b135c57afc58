package app.toolunits

/**
 * anObject is null for headers and a TelvoRo for cells.
 */
data class ToolUnitsRecyclerViewItem(val viewType: ToolUnitViewType, val anObject: Any?)
