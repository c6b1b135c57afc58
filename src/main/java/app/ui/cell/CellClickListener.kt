/*
 * Receives the clicked AdvancedCell when a clickable row is tapped.
 */
package app.ui.cell

interface CellClickListener {
    fun onCellClicked(cell: AdvancedCell)
}
