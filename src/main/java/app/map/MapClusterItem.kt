package app.map

import com.google.android.gms.maps.model.LatLng

class MapClusterItem(val mapDrawableItem: MapDrawableItem,
                     val marker: fu.e_2?) : ax.b_2 {

    override fun getSnippet(): String = mapDrawableItem.snippet

    /**
     * Built as LatLng(longitude, latitude), the same argument order MapController uses everywhere.
     */
    override fun getPosition(): LatLng = LatLng(mapDrawableItem.longitude, mapDrawableItem.latitude)

    override fun getTitle(): String = mapDrawableItem.title

    override fun getZIndex(): Float? = null
}
