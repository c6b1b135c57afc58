/*
 * Callbacks for when the cell of a map item is focused, selected or tapped.
 */
package app.mapoverlay2

import app.map.MapDrawableItem

interface MapItemListener {
    fun onCellFocused(mapDrawableItem: MapDrawableItem)

    fun onCellSelected(mapDrawableItem: MapDrawableItem)

    fun onCellTapped(mapDrawableItem: MapDrawableItem)
}
