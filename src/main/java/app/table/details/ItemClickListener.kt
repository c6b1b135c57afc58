/*
 * Receives the row model when a row marked clickable is tapped.
 */
package app.table.details

interface ItemClickListener {
    fun onItemClick(item: AdvancedTextItem)
}
