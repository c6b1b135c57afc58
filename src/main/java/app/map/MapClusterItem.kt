/*
 * Wraps a map drawable item and its optional circle overlay as a clustering item, taking the
 * snippet, title and position from the item, while the renderer reads the circle to hide or show
 * it.
 */
package app.map

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.google.android.gms.maps.model.Circle

class MapClusterItem(val mapDrawableItem: MapDrawableItem,
                     val marker: Circle?) : ClusterItem {

    override fun getSnippet(): String = mapDrawableItem.snippet

    override fun getPosition(): LatLng = LatLng(mapDrawableItem.longitude, mapDrawableItem.latitude)

    override fun getTitle(): String = mapDrawableItem.title

    override fun getZIndex(): Float? = null
}
