/*
 * Receives a TableMapCell when a single tap lands on its map.
 */
package tablemap

interface TableMapListener {

    fun onCellClick(cell: TableMapCell)
}
