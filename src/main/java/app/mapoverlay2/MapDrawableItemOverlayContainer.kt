/*
 * Pairs the selected map item with the list of related items shown alongside it.
 */
package app.mapoverlay2

import app.map.MapDrawableItem

data class MapDrawableItemOverlayContainer(
    val currentMapDrawableItem: MapDrawableItem,
    val mapDrawableItemsList: List<MapDrawableItem>
)
