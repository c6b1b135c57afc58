/*
 * Lets a user edit one geofence polygon on a GoogleMap. Each vertex is shown as a colored circle
 * marker, each edge midpoint as a ringed virtual marker and the center as an icon marker, and the
 * outline is drawn as a geodesic polygon; colliding and surrounding geofences are drawn as
 * outlines only. Touch events from a separate view feed a GestureDetector whose listener grabs a
 * marker on down, moves it while scrolling and commits the change on release. A commit rewrites
 * the edited Geofence in place, re-sorts the vertices by angle and redraws every marker and the
 * outline from the stored points. The map must be assigned before anything can be drawn or
 * hit-tested, because projection and addMarker calls all go through it.
 */
package app.map.editor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.core.view.GestureDetectorCompat

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import app.mapping.getColor as toStatusColor
import app.mapping.toGeoPoint
import app.mapping.toLatLng
import app.geofence.model.Geofence
import app.geofence.model.GeoPoint
import app.util.DensityUtils

import com.google.android.gms.maps.GoogleMap

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import com.google.maps.android.PolyUtil
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.CameraUpdate

/**
 * Holds all map objects it creates, so each redraw first removes the previous ones through the
 * clear methods before adding new ones.
 */
class MapMarkerEditor(private val context: Context) {

    /**
     * Used to convert between degrees and radians in greatCircleMidpoint.
     */
    private val halfTurnDegrees = 180.0
    /**
     * Passed to DensityUtils.dpToPx before being used as the camera padding in zoomToBounds.
     */
    private val boundsPadding = 120.0
    /**
     * Diameter, before dpToPx, of the circle bitmaps used for both vertex and midpoint markers.
     */
    private val mainMarkerSize = 16.0
    private val iconSize = 26.0
    /**
     * Used directly as bitmap pixels in createCircleBitmap, without any dp conversion.
     */
    private val strokeWidth = 6f
    private val deleteColor = Color.RED

    // Edit state
    private var selectedMarker: Marker? = null
    /**
     * One marker per drawn vertex. addMainMarkers rebuilds it from location.updatedPoints, so its
     * order follows the last sorted point list.
     */
    private val mainMarkers = ArrayList<Marker>()
    /**
     * One marker per polygon edge, placed at the edge's great-circle midpoint. Dragging one of
     * these and releasing it adds a vertex.
     */
    private val virtualMarkers = ArrayList<Marker>()

    private var routePolyline: Polygon? = null
    private var surroundingPolylines: List<Polygon> = emptyList()
    private var collisionPolylines: List<Polygon> = emptyList()

    /**
     * The geofence being edited. Its updatedPoints and updatedCenter are overwritten in place by
     * every commit.
     */
    private var location: Geofence? = null
    private var surroundingLocations: List<Geofence> = emptyList()
    private var collidingLocations: List<Geofence> = emptyList()

    // UI
    var listener: MarkerEventListener? = null
    var touchCallback: MarkerSelectionListener? = null
    /**
     * Gates dragging of the center marker, both in the touch handling and in the marker's
     * draggable flag.
     */
    var editable = false
    private var iconResId: Int? = null

    /**
     * Changing the mode redraws or clears the vertex and midpoint markers. It leaves the center
     * marker and the outline as they are.
     */
    var mode: EditAction = EditAction.edit
        set(value) {
            field = value
            refreshAll()
        }

    /**
     * Setting the map registers camera and click listeners on it. A null map registers nothing.
     */
    var map: GoogleMap? = null
        set(value) {
            field = value
            addCameraListeners()
            addMapClickListener()
            listener?.onMarkerSelected(this)
        }

    // region Setup

    @SuppressLint("ClickableViewAccessibility")
    private fun attachTouchListener(view: View) {

        // Kept as a local object so the touch listener below can call handleRelease, which is not
        // part of the GestureDetector callbacks.
        val gestureListener = object : GestureDetector.SimpleOnGestureListener() {

            // Set in onDown, read by onScroll and handleRelease, and cleared on every release, so
            // it only ever refers to the marker of the current gesture.
            private var pressedMarker: Marker? = null

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distX: Float, distY: Float): Boolean {
                // Dragging only happens in edit mode, so vertices tapped in delete mode stay in
                // place.
                if (mode != EditAction.edit) return false

                val marker = pressedMarker ?: return false
                // Vertex and midpoint markers can always be dragged here; the center marker only
                // when editable is set.
                val draggable =
                    marker in mainMarkers ||
                            marker in virtualMarkers ||
                            (selectedMarker == marker && editable)

                if (draggable) {
                    // Moves the marker under the finger on every scroll step. The geofence itself
                    // is only updated on release.
                    setMarkerPosition(marker, e2.x, e2.y)
                }
                return false
            }

            override fun onDown(e: MotionEvent): Boolean {
                touchCallback?.onMarkerClick(this@MapMarkerEditor)

                when {
                    // Priority order is center marker, then vertices, then midpoints, then
                    // colliding geofences, so overlapping hit boxes resolve to the earliest match.
                    // Returning true reports the down event as consumed, so the view keeps
                    // receiving the rest of the gesture.
                    selectedMarker != null && isSelectedMarkerAt(e.x, e.y) -> {
                        pressedMarker = selectedMarker
                        return true
                    }

                    findMarkerAt(mainMarkers, e.x, e.y)?.also { pressedMarker = it } != null ->
                        return true

                    findMarkerAt(virtualMarkers, e.x, e.y)?.also { pressedMarker = it } != null ->
                        return true

                    // Claims the gesture without grabbing a marker, so the later tap can show that
                    // geofence's info in onSingleTapUp.
                    isCollidingAt(e.x, e.y) ->
                        return true

                    else -> return false
                }
            }

            /**
             * Handles the release of a press that started on a marker.
             * The drop is applied to the marker grabbed in [onDown], tracked by `pressedMarker`.
             */
            fun handleRelease(event: MotionEvent?) {
                touchCallback?.onMarkerDismiss(this@MapMarkerEditor)

                // Each early exit also clears pressedMarker, so a later gesture never inherits the
                // marker from this one.
                if (event == null || mode != EditAction.edit) {
                    pressedMarker = null
                    return
                }

                val grabbed = pressedMarker
                if (grabbed == null) {
                    pressedMarker = null
                    return
                }

                when {
                    // Dropping the center marker shifts the whole polygon. Dropping a vertex
                    // re-sorts the vertices, and dropping a midpoint turns it into a new vertex.
                    grabbed == selectedMarker && editable -> {
                        dragLocation(grabbed, event.x, event.y)
                    }

                    grabbed in mainMarkers -> {
                        dropMarker(grabbed, event.x, event.y)
                    }

                    grabbed in virtualMarkers -> {
                        moveVirtualToMain(grabbed, event.x, event.y)
                    }
                }

                pressedMarker = null
            }

            override fun onSingleTapUp(event: MotionEvent): Boolean {
                // A tap inside a colliding geofence's bounding box takes priority over removing a
                // vertex at the same spot.
                val colliding = findLocationAt(collidingLocations, event.x, event.y)
                if (colliding != null) {
                    listener?.onMarkerInfoUpdated(this@MapMarkerEditor, colliding)
                    return true
                }

                val tappedMainMarker = findMarkerAt(mainMarkers, event.x, event.y)
                if (tappedMainMarker != null) {
                    // Has an effect only in delete mode; removeMainMarker returns early in other
                    // modes.
                    removeMainMarker(tappedMarker = tappedMainMarker)
                    return true
                }

                return false
            }
        }

        val gestureDetector = GestureDetectorCompat(context, gestureListener)

        // ACTION_UP is sent to handleRelease before the detector sees it, so the drop is committed
        // before onSingleTapUp runs. The detector's result decides whether the event counts as
        // consumed.
        view.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                gestureListener.handleRelease(event)
            }
            gestureDetector.onTouchEvent(event)
        }
    }

    private fun addCameraListeners() {
        map?.apply {
            // Any camera movement notifies the listener through onMarkerCleared. Reaching idle
            // reports the four corners of the visible region through onMarkersChanged.
            setOnCameraMoveListener { onZoomChanged(this@MapMarkerEditor, cameraPosition.zoom.toInt()) }
            setOnCameraIdleListener { onCameraIdle(this@MapMarkerEditor) }
            setOnCameraMoveStartedListener { onCameraMoveStarted(this@MapMarkerEditor) }
        }
    }

    private fun addMapClickListener() {
        // A map tap passes the tapped coordinate, converted to a GeoPoint, to onMarkerItemAdded.
        map?.setOnMapClickListener { latLng ->
            onMapClick(this, latLng)
        }
    }

    private fun onMapClick(editor: MapMarkerEditor, latLng: LatLng) {
        editor.listener?.onMarkerItemAdded(editor, GeoPoint.toGeoPoint(latLng))
    }

    private fun onCameraIdle(editor: MapMarkerEditor) {
        editor.listener?.onMarkersChanged(editor, editor.getMapBoundsPoints())
    }

    private fun onCameraMoveStarted(editor: MapMarkerEditor) {
        editor.listener?.onMarkerCleared(editor)
    }

    private fun onZoomChanged(editor: MapMarkerEditor, zoom: Int) {
        editor.listener?.onMarkerCleared(editor)
    }

    // endregion

    // region Hit testing

    private fun isSelectedMarkerAt(x: Float, y: Float): Boolean =
        selectedMarker?.let { findMarkerAt(listOf(it), x, y) } != null

    private fun isCollidingAt(x: Float, y: Float): Boolean =
        findLocationAt(collidingLocations, x, y) != null

    /**
     * Tests against each geofence's latitude/longitude bounding box rather than its polygon, so a
     * tap in a corner outside the shape still matches. Returns the first match in list order.
     */
    private fun findLocationAt(locations: List<Geofence>, x: Float, y: Float): Geofence? {
        val map = map ?: return null

        for (location in locations) {
            val bounds = LatLngBounds.Builder()
            location.points.forEach { p ->
                val lat = p.latitude
                val lng = p.longitude
                // Points with a missing coordinate are left out of the bounds.
                if (lat != null && lng != null) bounds.include(LatLng(lat, lng))
            }

            val latLng = map.projection.fromScreenLocation(Point(x.toInt(), y.toInt()))
            if (bounds.build().contains(latLng)) return location
        }
        return null
    }

    /**
     * Uses a square hit box reaching 12 dp on each side of the marker's projected screen point,
     * which makes a 24 dp target. Returns the first marker in list order whose box contains the
     * touch.
     */
    private fun findMarkerAt(markers: List<Marker>, x: Float, y: Float): Marker? {
        val map = map ?: return null

        for (marker in markers) {
            val size = DensityUtils.dpToPx(12.0).toInt()
            val point = map.projection.toScreenLocation(marker.position)
            val rect = Rect(
                point.x - size,
                point.y - size,
                point.x + size,
                point.y + size
            )
            if (rect.contains(x.toInt(), y.toInt())) return marker
        }
        return null
    }

    // endregion

    // region Editing operations

    private fun dragLocation(selectedMarker: Marker, x: Float, y: Float) {
        // The center is moved first. The shift is then measured from the stored center to the
        // marker's new position and applied to every vertex. Example: center (10, 20) dropped at
        // (10.5, 19.8) gives a shift of (0.5, -0.2), so vertex (11, 21) becomes (11.5, 20.8).
        if (!editable) return

        val location = location ?: return
        val center = location.updatedCenter ?: return

        setMarkerPosition(selectedMarker, x, y)

        val selection = selectedMarker.position

        // A missing center coordinate counts as 0.0 here. In that case updatedCenter is not
        // replaced below.
        val deltaLat = selection.latitude - (center.latitude ?: 0.0)
        val deltaLng = selection.longitude - (center.longitude ?: 0.0)

        // Vertices with a missing coordinate are dropped from the shifted list.
        val shiftedPoints = location.updatedPoints.mapNotNull { point ->
            val lat = point.latitude
            val lng = point.longitude
            if (lat == null || lng == null) null else GeoPoint().apply {
                latitude = lat + deltaLat
                longitude = lng + deltaLng
            }
        }

        // Update Geofence in-place
        center.latitude?.let { lat ->
            center.longitude?.let { lng ->
                location.updatedCenter = GeoPoint().apply {
                    latitude = lat + deltaLat
                    longitude = lng + deltaLng
                }
            }
        }

        location.updatedPoints = shiftedPoints
        refreshRoutePolyline()
        // Redraws every marker, so the grabbed center marker is replaced by a new one at the
        // shifted center.
        refreshMarkers()
    }

    /**
     * Converts screen pixels to a coordinate through the map projection. Without a map, the marker
     * stays where it is.
     */
    private fun setMarkerPosition(marker: Marker, x: Float, y: Float) {
        val latLng = map?.projection?.fromScreenLocation(Point(x.toInt(), y.toInt()))
        if (latLng != null) marker.position = latLng
    }

    private fun removeMainMarker(tappedMarker: Marker) {
        if (mode != EditAction.delete) return

        val loc = location ?: return
        // A vertex is only removed while more than three remain, so the polygon never drops below
        // a triangle. With 4 points one can go; with 3, the tap does nothing.
        if (loc.updatedPoints.size <= 3) return

        tappedMarker.remove()
        mainMarkers.remove(tappedMarker)

        updateLocation()
        refreshRoutePolyline()
        refreshMarkers()
    }

    private fun moveVirtualToMain(marker: Marker, x: Float, y: Float) {
        setMarkerPosition(marker, x, y)
        virtualMarkers.remove(marker)
        mainMarkers.add(marker)

        updateLocation()
        refreshRoutePolyline()
        refreshMarkers()
    }

    private fun dropMarker(marker: Marker, x: Float, y: Float) {
        setMarkerPosition(marker, x, y)
        updateLocation()
        refreshRoutePolyline()
        refreshMarkers()
    }

    /**
     * Rebuilds the vertex list from the current vertex marker positions rather than from the old
     * points. This is how drags, new vertices and removals all reach the geofence. The sorted
     * result is stored and sent to listener.onMarkersRemoved.
     */
    private fun updateLocation() {
        val rawPoints = mainMarkers.map { GeoPoint.toGeoPoint(it.position) }
        val sorted = sortPoints(rawPoints)
        location?.updatedPoints = sorted
        listener?.onMarkersRemoved(this, sorted)
    }

    // endregion

    // region Rendering

    private fun refreshMarkers() {
        // Midpoint markers exist only in edit mode. The center marker is always redrawn.
        if (mode != EditAction.disabled) addMainMarkers()
        if (mode == EditAction.edit) addVirtualMarkers()
        addSelectedMarker()
    }

    /**
     * Recreates the edited geofence's outline at full opacity in its status color.
     */
    private fun refreshRoutePolyline() {
        clearRoutePolyline()
        location?.let { loc ->
            routePolyline = createPolyline(loc.updatedPoints, loc.toStatusColor(context), 1f)
        }
    }

    private fun refreshAll() {
        // Unlike refreshMarkers, this clears the vertex and midpoint markers when the mode no
        // longer shows them.
        if (mode != EditAction.disabled) addMainMarkers() else clearMainMarkers()
        if (mode == EditAction.edit) addVirtualMarkers() else clearVirtualMarkers()
    }

    private fun addSelectedMarker() {
        clearSelectedMarker()

        // Without a center, or when toLatLng gives null, no center marker is drawn.
        val center = location?.updatedCenter?.toLatLng() ?: return
        val state = MarkerState(center).apply { setMarkerType(MarkerType.center) }

        val options = MarkerOptions()
            .position(state.coordinate)
            .anchor(0.5f, 0.5f)
            .zIndex(0f)

        // With no icon resource set, the marker keeps the map's default icon. Otherwise the
        // decoded image is scaled to an iconSize-dp square.
        iconResId?.let { resId ->
            val bmp = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.resources, resId),
                DensityUtils.dpToPx(iconSize).toInt(),
                DensityUtils.dpToPx(iconSize).toInt(),
                false
            )
            options.icon(BitmapDescriptorFactory.fromBitmap(bmp))
        }

        if (editable) options.draggable(true)

        selectedMarker = map?.addMarker(options)
    }

    private fun addMainMarkers() {
        clearMainMarkers()
        location?.updatedPoints?.forEach { geoPoint ->
            val latLng = geoPoint.toLatLng() ?: return@forEach
            val state = MarkerState(latLng).apply { setMarkerType(MarkerType.main) }

            val options = MarkerOptions()
                .position(state.coordinate)
                .anchor(0.5f, 0.5f)
                .zIndex(0f)

            // In delete mode, vertices are red and cannot be dragged. Otherwise they use the
            // geofence's status color.
            val colorOverride = if (mode == EditAction.delete) deleteColor else null
            val draggable = mode != EditAction.delete

            options.draggable(draggable)

            val color = colorOverride ?: location?.toStatusColor(context)
            if (color != null) {
                val bitmap = createCircleBitmap(
                    DensityUtils.dpToPx(mainMarkerSize).toInt(),
                    fillColor = color,
                    strokeColor = null
                )
                options.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            }

            map?.addMarker(options)?.let { mainMarkers.add(it) }
        }
    }

    private fun addVirtualMarkers() {
        clearVirtualMarkers()

        val points = location?.updatedPoints ?: return
        // Includes the closing edge from the last point back to the first. Four points give
        // midpoints for edges 0-1, 1-2, 2-3 and 3-0.
        points.indices.forEach { index ->
            val a = points[index]
            val b = points[if (index == points.lastIndex) 0 else index + 1]

            val aLatLng = a.toLatLng() ?: return@forEach
            val bLatLng = b.toLatLng() ?: return@forEach

            val midpoint = greatCircleMidpoint(aLatLng, bLatLng)

            val state = MarkerState(midpoint).apply { setMarkerType(MarkerType.virtual) }
            val options = MarkerOptions()
                .position(state.coordinate)
                .anchor(0.5f, 0.5f)
                .zIndex(0f)
                .draggable(true)

            val statusColor = location?.toStatusColor(context)
            if (statusColor != null) {
                val bitmap = createCircleBitmap(
                    DensityUtils.dpToPx(mainMarkerSize).toInt(),
                    fillColor = statusColor,
                    strokeColor = Color.WHITE,
                    strokeWidth = strokeWidth
                )
                options.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            }

            map?.addMarker(options)?.let { virtualMarkers.add(it) }
        }
    }

    /**
     * Sorts the points and draws them as a geodesic polygon. Stroke alpha is 255 times alpha and
     * fill alpha is 125 times alpha, so 0.5 gives 127 and 62. Returns null when no map is set.
     */
    private fun createPolyline(points: List<GeoPoint>, color: Int, alpha: Float): Polygon? {
        val sorted = sortPoints(points)
        val latLngs = sorted.mapNotNull { gp ->
            val lat = gp.latitude
            val lng = gp.longitude
            if (lat == null || lng == null) null else LatLng(lat, lng)
        }

        val polyline = map?.addPolygon(
            PolygonOptions()
                .geodesic(true)
                .addAll(latLngs)
        )

        polyline?.apply {
            strokeWidth = DensityUtils.dpToPx(3.0).toFloat()
            strokeColor = (Color.argb((255 * alpha).toInt(), Color.red(color), Color.green(color), Color.blue(color)))
            fillColor = (Color.argb((125 * alpha).toInt(), Color.red(color), Color.green(color), Color.blue(color)))
        }

        return polyline
    }

    private fun createCircleBitmap(
        diameter: Int,
        fillColor: Int,
        strokeColor: Int?,
        strokeWidth: Float = 0f
    ): Bitmap {
        // The bitmap starts fully transparent, so only the circle itself shows on the map.
        val bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawARGB(0, 0, 0, 0)

        val paint = Paint().apply {
            isAntiAlias = true
            color = fillColor
        }

        val radius = diameter / 2f
        canvas.drawCircle(radius, radius, radius, paint)

        if (strokeColor != null) {
            val strokePaint = Paint().apply {
                isAntiAlias = true
                color = strokeColor
            }
            // The second circle is filled with the stroke color and is smaller by strokeWidth. The
            // fill color stays visible only as an outer ring strokeWidth pixels wide.
            canvas.drawCircle(radius, radius, radius - strokeWidth, strokePaint)
        }

        return bitmap
    }

    private fun clearRoutePolyline() {
        routePolyline?.remove()
    }

    private fun clearCollisionPolylines() {
        collisionPolylines.forEach { it.remove() }
    }

    private fun clearSurroundingPolylines() {
        surroundingPolylines.forEach { it.remove() }
    }

    private fun clearMarkers() {
        clearSelectedMarker()
        clearMainMarkers()
        clearVirtualMarkers()
    }

    private fun clearSelectedMarker() {
        selectedMarker?.remove()
        selectedMarker = null
    }

    private fun clearVirtualMarkers() {
        virtualMarkers.forEach { it.remove() }
        virtualMarkers.clear()
    }

    private fun clearMainMarkers() {
        mainMarkers.forEach { it.remove() }
        mainMarkers.clear()
    }

    // endregion

    // region External APIs

    fun zoomToCurrentLocation() {
        location?.let { fitBoundsTo(it) }
    }

    fun getMapBoundsPoints(): List<GeoPoint> {
        // Requires the map to be set. The corners come back in order around the visible
        // quadrilateral: near-left, near-right, far-right, far-left.
        val projection = map!!.projection
        return projection.visibleRegion.let { vr ->
            listOf(vr.nearLeft, vr.nearRight, vr.farRight, vr.farLeft)
                .map { GeoPoint.toGeoPoint(it) }
        }
    }

    fun isMarkerInsideRoute(): Boolean {
        val selectedPos = selectedMarker?.position
        // Tests the center marker's position against the outline's points, with geodesic edges.
        val route = routePolyline?.points ?: emptyList()
        return PolyUtil.containsLocation(selectedPos, route, true)
    }

    fun setIconResId(resId: Int?) {
        // Takes effect the next time the center marker is drawn.
        iconResId = resId
    }

    fun setTouchView(touchView: View) {
        // Each call installs a new touch listener on the view, with its own fresh pressedMarker.
        attachTouchListener(touchView)
    }

    fun setLocation(location: Geofence) {
        // Removes every marker and the old outline before drawing the new geofence, so objects
        // from the previous geofence do not stay on the map.
        this.location = location
        clearMarkers()
        clearRoutePolyline()
        refreshRoutePolyline()
        refreshMarkers()
    }

    fun setCollidingLocations(collidingLocationsList: List<Geofence>) {
        // The old outlines are removed before the list is replaced. The new ones are drawn from
        // points, not updatedPoints, at half opacity.
        clearCollisionPolylines()
        collidingLocations = collidingLocationsList

        collisionPolylines = collidingLocationsList.mapNotNull { l ->
            createPolyline(l.points, l.toStatusColor(context), 0.5f)
        }
    }

    fun setSurroundingLocations(surroundingLocationsList: List<Geofence>) {
        clearSurroundingPolylines()
        surroundingLocations = surroundingLocationsList

        // Outlines that could not be created, such as when no map is set, are dropped by
        // mapNotNull.
        surroundingPolylines = surroundingLocationsList.mapNotNull { l ->
            createPolyline(l.points, l.toStatusColor(context), 1f)
        }
    }

    // endregion

    // region Geometry helpers

    /**
     * Sorts points by their angle around the center of their bounds.
     */
    private fun sortPoints(points: List<GeoPoint>): List<GeoPoint> {
        // Requires at least one point with both coordinates, because latLngs[0] is read directly.
        // The center is the middle of the bounding box. For the square (0,0), (0,1), (1,1), (1,0),
        // the center is (0.5, 0.5) and the resulting order is (1,1), (1,0), (0,0), (0,1).
        val latLngs = points.mapNotNull { gp ->
            val lat = gp.latitude
            val lng = gp.longitude
            if (lat == null || lng == null) null else LatLng(lat, lng)
        }

        var minLat = latLngs[0].latitude
        var minLng = latLngs[0].longitude
        var maxLat = minLat
        var maxLng = minLng

        for (p in latLngs) {
            minLat = min(p.latitude, minLat)
            minLng = min(p.longitude, minLng)
            maxLat = max(p.latitude, maxLat)
            maxLng = max(p.longitude, maxLng)
        }

        val center = LatLng((minLat + maxLat) * 0.5, 0.5 * (minLng + maxLng))

        return latLngs
            .sortedWith { a, b -> compareByAngle(center, a, b) }
            .map { GeoPoint.toGeoPoint(it) }
    }

    /**
     * Sorts by descending angle. Equal angles return 0, and sortedWith is stable, so such points
     * keep their input order.
     */
    private fun compareByAngle(center: LatLng, a: LatLng, b: LatLng): Int {
        val ta = angleBetween(a, center)
        val tb = angleBetween(b, center)
        return when {
            ta > tb -> -1
            ta < tb -> 1
            else -> 0
        }
    }

    private fun angleBetween(a: LatLng, center: LatLng): Double {
        // Uses the longitude difference as y and the latitude difference as x in flat degrees.
        // IEEEremainder brings the shifted angle into the range -π to π; for example, 3π/2 becomes
        // -π/2.
        val angle = atan2(a.longitude - center.longitude, a.latitude - center.latitude) + Math.PI * 3 / 4
        return Math.IEEEremainder(angle, 2 * Math.PI)
    }

    /**
     * Spherical midpoint formula working in radians. Example: (0, 0) and (0, 90) give bx = 0 and
     * by = 1, so the midpoint latitude is 0 and the longitude is atan2(1, 1), which is 45 degrees.
     */
    private fun greatCircleMidpoint(a: LatLng, b: LatLng): LatLng {
        val l1 = a.longitude * PI / halfTurnDegrees
        val l2 = b.longitude * PI / halfTurnDegrees

        val latA = a.latitude * PI / halfTurnDegrees
        val latB = b.latitude * PI / halfTurnDegrees

        val dL = l2 - l1

        val bx = cos(latB) * cos(dL)
        val by = cos(latB) * sin(dL)

        val latMid = atan2(
            sin(latA) + sin(latB),
            sqrt((cos(latA) + bx) * (cos(latA) + bx) + by * by)
        )

        val lngMid = l1 + atan2(by, cos(latA) + bx)

        return LatLng(latMid * halfTurnDegrees / PI, lngMid * halfTurnDegrees / PI)
    }

    private fun fitBoundsTo(location: Geofence) {
        val boundsBuilder = LatLngBounds.Builder()
        for (p in location.updatedPoints) {
            val lat = p.latitude
            val lng = p.longitude
            if (lat != null && lng != null) boundsBuilder.include(LatLng(lat, lng))
        }

        val bounds = boundsBuilder.build()
        // The camera move waits for the map-loaded callback. That callback replaces any earlier
        // one registered on the same map.
        map?.setOnMapLoadedCallback { zoomToBounds(bounds, this) }
    }

    private fun zoomToBounds(bounds: LatLngBounds, editor: MapMarkerEditor) {
        // If moveCamera with padding throws IllegalStateException, the move is retried with zero
        // padding.
        try {
            val paddingPx = DensityUtils.dpToPx(editor.boundsPadding).toInt()
            val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, paddingPx)
            editor.map?.moveCamera(cu)
        } catch (e: IllegalStateException) {
            val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0)
            editor.map?.moveCamera(cu)
        }
    }

    // endregion
}
