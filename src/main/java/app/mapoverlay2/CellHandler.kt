/*
 * Contract for building map-item cell views, binding items to their holders, reacting to page
 * drags and telling a registered listener when a cell is ready.
 */
package app.mapoverlay2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.map.MapDrawableItem

interface CellHandler {
    fun bindCell(cellHolder: CellHolder, mapDrawableItem: MapDrawableItem)

    fun createCellView(context: Context, viewGroup: ViewGroup, mapDrawableItem: MapDrawableItem, selected: Boolean): View

    fun holderFor(view: View): CellHolder

    fun onDragStarted()

    fun registerListener(cellReadyListener: CellReadyListener)
}
