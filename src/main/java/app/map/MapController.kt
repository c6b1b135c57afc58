/*
 * Drives a Google map that shows MapDrawableItem entries through a clustering manager. The init
 * block wires the cluster manager and the renderer into the map's marker-click, camera-idle and
 * camera-move listeners, so taps on clusters or items and camera changes come back here and are
 * passed on to the MapListener delegate. setItems clears the map, adds each item with its optional
 * circle overlay, reclusters and can fit the camera to the items. selectItem, moveToItem and
 * focusNearestItem then work on the markers the renderer has drawn. The cluster manager and
 * renderer are lateinit and assigned only during init, which every other method relies on.
 */
package app.map

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.view.View
import androidx.core.content.ContextCompat
import app.util.DensityUtils
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.max
import kotlin.math.min
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.maps.android.clustering.Cluster
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.maps.android.clustering.ClusterManager

class MapController(private val context: Context,
                    private val mapView: GoogleMap,
                    private val delegate: MapListener) {


    private lateinit var clusterManager: ClusterManager<MapClusterItem>
    private lateinit var mapDrawableClusterItemRenderer: MapClusterRenderer


    /**
     * Zoom levels added when a cluster is tapped.
     */
    private val zoomOffset = 2
    private val animationDuration = 500
    /**
     * Zoom levels below the map's maximum. This is both the clustering cutoff and moveToItem's
     * target zoom; with a maximum of 21, clustering stops at zoom 17.
     */
    private val zoomThreshold = 4
    /**
     * Used as the padding, in dp, around bounds fitted in setItems.
     */
    private val clusterRadius = 50.0
    /**
     * Raises the selected item's marker above the others, which are at 0, but keeps it below
     * cluster bubbles at Float.MAX_VALUE.
     */
    private val selectedZIndex = 100f



    init {
        setUpClusterManager()
    }


    /**
     * Adds the circle to the map at once and returns it, or returns null for items at 0,0 or
     * without a radius, which then get no overlay. Colours are resource ids resolved through
     * ContextCompat, and a null colour leaves the CircleOptions default.
     */
    private fun toMarkerOptions(mapDrawableItem: MapDrawableItem): Circle?{
        val longitude = mapDrawableItem.longitude
        val latitude = mapDrawableItem.latitude
        if (longitude == 0.0 && latitude == 0.0){
            return null
        }

        // Uses the same argument order as MapClusterItem.getPosition, so the circle and the marker
        // share one point.
        val position = LatLng(longitude, latitude)

        val radius = mapDrawableItem.radius
        if (radius == null){
            return null
        }

        val overlay = CircleOptions()
        overlay.center(position)
        overlay.radius(radius)

        val strokeColor = mapDrawableItem.strokeColor
        if (strokeColor != null){
            overlay.strokeColor(ContextCompat.getColor(context, strokeColor))
        }

        val fillColor = mapDrawableItem.fillColor
        if (fillColor != null){
            overlay.fillColor(ContextCompat.getColor(context, fillColor))
        }

        overlay.strokeWidth(1f)

        return mapView.addCircle(overlay)
    }

    private fun addClusterItem(mapDrawableItem: MapDrawableItem, circle: Circle?) {
        val offsetItem = MapClusterItem(mapDrawableItem, circle)
        clusterManager.addItem(offsetItem)
    }

    /**
     * map.clear() removes every marker and circle, including the previous items' circles, and
     * clearItems empties the manager, so setItems always starts from an empty map.
     */
    private fun clearClusters(){
        mapView.clear()
        clusterManager.clearItems()
    }

    /**
     * Builds a bare Location only so that distanceTo can be used between two points.
     */
    private fun buildLocation(latitude: Double, longitude: Double): Location {
        val location = Location("")
        location.latitude = latitude
        location.longitude = longitude
        return location
    }


    private fun setUpClusterManager(){
        // Replaces the marker info window with an empty view, so tapping a marker shows no title
        // or snippet bubble.
        mapView.setInfoWindowAdapter(object : com.google.android.gms.maps.GoogleMap.InfoWindowAdapter{
            override fun getInfoWindow(marker: Marker): View {
                return View(context)
            }

            override fun getInfoContents(marker: Marker): View? {
                return null
            }

        })
        clusterManager = ClusterManager(context, mapView)
        mapDrawableClusterItemRenderer = MapClusterRenderer(context, mapView, clusterManager)
        clusterManager.setRenderer(mapDrawableClusterItemRenderer)

        // The cluster manager must get marker taps to dispatch them to the cluster and item
        // listeners below, and camera-idle events to recluster once the camera stops.
        mapView.setOnMarkerClickListener(clusterManager)
        clusterManager.setOnClusterClickListener { cluster -> onClusterClicked(cluster) }
        clusterManager.setOnClusterItemClickListener { item -> onClusterItemClicked(item) }
        mapView.setOnCameraIdleListener(clusterManager)
        // Each camera move re-checks the zoom cutoff for clustering.
        mapView.setOnCameraMoveListener { updateRendererZoom() }
        mapView.uiSettings.isMapToolbarEnabled = false
        mapView.uiSettings.isCompassEnabled = false
        mapView.uiSettings.isMyLocationButtonEnabled = false
        mapView.setOnMapLongClickListener { latLng ->  onMapLongClicked(latLng) }
    }

    // Zooms in on the clicked cluster and reports its position.
    private fun onClusterClicked(cluster: Cluster<MapClusterItem>): Boolean {
        // For example, zoom 10 animates to 12 over 500 ms. Returning true consumes the tap, so the
        // map's default marker handling does not run.
        mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.position, mapView.cameraPosition.zoom + zoomOffset), animationDuration, null)
        delegate.onClusterPositionSelected(cluster.position)
        return true
    }

    /**
     * The marker is raised before the delegate is told, and true consumes the tap.
     */
    private fun onClusterItemClicked(item: MapClusterItem): Boolean {
        selectItem(item.mapDrawableItem)
        delegate.onItemSelected(item.mapDrawableItem)
        return true
    }

    // Clustering stays on only while the zoom is well below the maximum.
    private fun updateRendererZoom(){
        // With a maximum of 21 and a threshold of 4, zoom 16.9 still clusters and zoom 17 does
        // not.
        mapDrawableClusterItemRenderer.setClusterEnabled(mapView.cameraPosition.zoom < (mapView.maxZoomLevel - zoomThreshold))
    }

    /**
     * The pressed position is not used; any long press is reported as a plain map click.
     */
    private fun onMapLongClicked(latLng: LatLng){
        delegate.onMapClicked()
    }


    fun moveToItem(mapDrawableItem: MapDrawableItem){
        try {
            // Zooms to the level where clustering turns off, so the item should end up drawn
            // alone; selectItem then raises its marker if one is already drawn.
            mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(mapDrawableItem.longitude, mapDrawableItem.latitude), mapView.maxZoomLevel - zoomThreshold), null)
            selectItem(mapDrawableItem)
        }
        catch (e: Exception){
            // Camera update failures are ignored.
        }
    }

    /**
     * Pans without zooming, either to the item itself when it has its own marker, or to the
     * nearest cluster bubble when it is grouped.
     */
    fun focusNearestItem(mapDrawableItem: MapDrawableItem){
        val position = LatLng(mapDrawableItem.longitude, mapDrawableItem.latitude)

        var targetLoc: LatLng? = null

        // Compares each field with the opposite LatLng component, matching the argument order used
        // to build marker positions.
        for (marker in clusterManager.markerCollection.markers){
            if (mapDrawableItem.longitude == marker.position.latitude && mapDrawableItem.latitude == marker.position.longitude){
                targetLoc = position
                break
            }
        }

        // The item is hidden in a cluster: move to the nearest cluster marker instead.
        if (targetLoc == null){
            // Keeps the cluster marker with the smallest Location.distanceTo from the item, taking
            // the first one as the starting candidate.
            for (marker in clusterManager.clusterMarkerCollection.markers){
                if (targetLoc == null){
                    targetLoc = marker.position
                    val location = buildLocation(targetLoc.latitude, targetLoc.longitude)
                    val targetLocationObj = buildLocation(mapDrawableItem.longitude, mapDrawableItem.latitude)
                    location.distanceTo(targetLocationObj)
                }
                else{
                    val targetLocation = buildLocation(targetLoc.latitude, targetLoc.longitude)
                    val currentLocation = buildLocation(marker.position.latitude, marker.position.longitude)
                    val loc = buildLocation(mapDrawableItem.longitude, mapDrawableItem.latitude)

                    val currentDistance = targetLocation.distanceTo(loc)
                    val compareDistance = currentLocation.distanceTo(loc)
                    if (compareDistance < currentDistance){
                        targetLoc = marker.position
                    }
                }

            }
        }

        // With no matching marker and no cluster markers, the camera goes to the item's own
        // position.
        val nearest = targetLoc ?: position

        mapView.animateCamera(CameraUpdateFactory.newLatLng(nearest), animationDuration, null)
    }


    /**
     * Only one marker stays raised: the one whose tag equals the id gets selectedZIndex, and every
     * other marker, including untagged ones, drops to 0.
     */
    fun selectItem(mapDrawableItem: MapDrawableItem){
        for (marker in clusterManager.markerCollection.markers){
            val tag = (marker.tag as? Int)
            if (tag != null && tag == mapDrawableItem.id){
                marker.zIndex = selectedZIndex
            }
            else{
                marker.zIndex = 0f
            }
        }
    }

    fun setItems(mapDrawableItemsList: List<MapDrawableItem>, fitBounds: Boolean){
        clearClusters()

        // Starts past any real coordinate, so the first kept item replaces every extreme.
        var maxY = -8.1E7
        var minY = 8.1E7
        var maxX = -1.91E8
        var minX = 1.91E8

        for (mapDrawableItem in mapDrawableItemsList) {
            val longitude = mapDrawableItem.longitude
            val latitude = mapDrawableItem.latitude
            // Items at 0,0 are skipped entirely: they get no marker, no circle and no share in the
            // bounds.
            if (longitude == 0.0 && latitude == 0.0){
                continue
            }
            minY = min(minY, longitude)
            maxY = max(maxY, longitude)
            minX = min(minX, latitude)
            maxX = max(maxX, latitude)

            addClusterItem(mapDrawableItem, toMarkerOptions(mapDrawableItem))
        }

        // Clustering runs once after all items are added, not once per item.
        clusterManager.cluster()

        // With no kept items, the extremes stay inverted and LatLngBounds throws, which the catch
        // below absorbs, so the camera does not move.
        if (fitBounds) {
            var southwest = LatLng(minY, minX)
            var northeast = LatLng(maxY, maxX)


            // A single item gives empty bounds, so widen them a little.
            if (southwest == northeast){
                southwest = LatLng(minY - 0.02,  minX)
                northeast = LatLng(maxY + 0.02,  maxX)
            }


            try {
                val bounds = LatLngBounds(southwest, northeast)
                // The 50 dp padding is converted to pixels, as newLatLngBounds expects.
                mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, DensityUtils.dpToPx(clusterRadius).toInt()), animationDuration, null)
                mapView.uiSettings.isMapToolbarEnabled = false
                mapView.uiSettings.isMyLocationButtonEnabled = false
            } catch (e: Exception) {
                // Camera update failures are ignored.
            }

        }
    }

    fun enableMyLocation(enabled: Boolean){
        // Without fine location permission nothing changes, so even disabling the location layer
        // needs the permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            mapView.isMyLocationEnabled = enabled
        }
    }

    fun zoomIn(){
        // Jumps by exactly one zoom level with no animation, unlike the animated moves above.
        mapView.moveCamera(CameraUpdateFactory.zoomTo((mapView.cameraPosition.zoom + 1.0).toFloat()))
    }
    fun zoomOut(){
        mapView.moveCamera(CameraUpdateFactory.zoomTo((mapView.cameraPosition.zoom - 1.0).toFloat()))
    }

}
