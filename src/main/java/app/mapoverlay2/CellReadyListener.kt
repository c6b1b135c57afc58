/*
 * Callback a CellHandler uses to report that the cell for a map item is ready.
 */
package app.mapoverlay2

import app.map.MapDrawableItem

interface CellReadyListener {
    fun onCellReady(cellHandler: CellHandler, mapDrawableItem: MapDrawableItem)
}
