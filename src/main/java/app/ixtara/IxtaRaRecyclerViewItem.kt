package app.ixtara

/**
 * anObject is null for headers and a TelvoRo for cells.
 */
data class IxtaRaRecyclerViewItem(val viewType: TelvoRoViewType, val anObject: Any?)
