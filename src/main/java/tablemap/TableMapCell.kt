/*
 * A list row that shows a non-interactive Google map with a marker, plus an optional circle, for
 * mapItem, and reports taps on it to a listener. createViewHolder must run first: it saves the
 * context and holder and routes overlay touches through a gesture detector. bind then starts the
 * MapView and waits for the map asynchronously, or redraws at once if a map is already held.
 * onRecycled drops the map and destroys the MapView, so the next bind starts over.
 */
package tablemap

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import app.map.MapDrawableItem
import app.push.token.SettingsStorage
import com.tortevio.vallevel.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import org.koin.core.component.inject

class TableMapCell(

    val listener: TableMapListener?

): ListItemModel() {

    private var googleMap: GoogleMap? = null
    private val settings: SettingsStorage by inject()
    lateinit var cellContext: Context

    var mapItem: MapDrawableItem? = null
    lateinit var mapHolder: MapHolder

    /**
     * Fixed zoom level used each time the camera is moved to the item.
     */
    private var cameraZoom = 15.5f
    /**
     * Passed to GoogleMap.mapType on every redraw and recycle, starting from the stored default in
     * settings.
     */
    var zoom: Int = 0
    init {
        enabled = false
        zoom = settings.getDefaultMapTypeValue()
    }

    fun updateMap(){
        // Before the async map arrives, or after recycling, there is nothing to draw.
        val map = googleMap ?: return
        map.clear()
        map.mapType = zoom
        val item = mapItem
        val longitude = item?.longitude
        val latitude = item?.latitude
        // A coordinate of exactly 0.0 counts as missing, so such items get a cleared map with no
        // marker and no camera move.
        if(item != null && longitude != null && latitude != null && longitude != 0.0 && latitude != 0.0){
            try {
                val position = LatLng(latitude, longitude)
                // The circle is drawn only when the item has a radius, which GoogleMap circles
                // take in meters. Its colors are resource ids resolved against cellContext.
                item.radius?.also {
                    val circleOptions = CircleOptions()
                    circleOptions.center(position)
                    circleOptions.radius(it.toDouble())
                    item.strokeColor?.also {strokeColorId ->
                        circleOptions.strokeColor(ContextCompat.getColor(cellContext, strokeColorId))
                    }
                    item.fillColor?.also {fillColorId ->
                        circleOptions.fillColor(ContextCompat.getColor(cellContext, fillColorId))
                    }
                    circleOptions.strokeWidth(1f)
                    map.addCircle(circleOptions)
                }
                val marker = MarkerOptions()
                marker.position(position)
                marker.icon(BitmapDescriptorFactory.fromResource(item.iconRes))
                // Anchoring at the centre puts the icon's middle, not its bottom edge, on the
                // position.
                marker.anchor(0.5f, 0.5f)
                map.addMarker(marker)
                map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        position,
                        cameraZoom
                    )
                )
            }
            catch (e: Exception) {
                // drawing failures leave the map as it is
            }
        }
    }

    fun bindMap(){
        // A bind before createViewHolder has no views to draw into.
        if (!this::mapHolder.isInitialized)
            return
        if(highlighted) {
            mapHolder.cardView.radius = cellContext.resources.getDimension(R.dimen.card_cell_corner_radius)
        } else {
            mapHolder.cardView.radius = 0f
        }
        // The MapView is not tied to an activity lifecycle here, so it is created and resumed by
        // hand before the map is requested.
        if(googleMap == null) {
            mapHolder.mapView.onCreate(null)
            mapHolder.mapView.onResume()
            mapHolder.mapView.getMapAsync(this::onMapReady)
        }
        else
            updateMap()
    }

    /**
     * All gestures and map buttons are turned off so the map only shows the location; taps are
     * handled by the touch overlay instead.
     */
    private fun onMapReady(googleMap: GoogleMap) {
        MapsInitializer.initialize(cellContext)
        googleMap.uiSettings.isScrollGesturesEnabled = false
        googleMap.uiSettings.isTiltGesturesEnabled = false
        googleMap.uiSettings.isZoomGesturesEnabled = false
        googleMap.uiSettings.isCompassEnabled = false
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.uiSettings.isRotateGesturesEnabled = false
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        this.googleMap = googleMap
        updateMap()
    }

    private fun onTouch(gestureDetector: GestureDetectorCompat, view: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        bindMap()
    }

    override fun onRecycled(holder: RecyclerView.ViewHolder) {
        googleMap?.clear()
        googleMap?.mapType = zoom
        // Nulling the map makes the next bind run the MapView setup and getMapAsync again.
        googleMap = null
        if (this::mapHolder.isInitialized) {
            mapHolder.mapView.onPause()
            mapHolder.mapView.onDestroy()
        }
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        cellContext = context
        mapHolder = MapHolder.create(context, parent)
        val gestureListener = object : GestureDetector.SimpleOnGestureListener(){

            // Claiming the down event lets the detector receive the rest of the gesture, which
            // single-tap detection needs.
            override fun onDown(event: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapUp(event: MotionEvent): Boolean {

                listener?.onCellClick(this@TableMapCell)
                return true
            }

            override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {

                // Returning false on scroll reports the drag as unhandled, so the overlay's touch
                // listener also returns false for it.
                return false
            }

        }

        val gestureDetector = androidx.core.view.GestureDetectorCompat(context, gestureListener)
        mapHolder.touchOverlay.setOnTouchListener { v, event ->
            onTouch(gestureDetector, v, event)
        }
        return mapHolder
    }
}
