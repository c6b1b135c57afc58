/*
 * Carries the items to draw, plus flags for fitting them all and for showing the user's location.
 */
package app.mapoverlay2

import app.map.MapDrawableItem

data class MapDrawableItemsContainer(
    val mapDrawableItemsList: List<MapDrawableItem>,
    val isNeedToFitAllMapDrawableItems: Boolean,
    val isNeedToShowUserLocation: Boolean
)
