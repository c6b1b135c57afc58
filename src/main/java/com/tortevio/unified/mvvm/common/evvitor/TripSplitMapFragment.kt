/*
 * Draws a trip split on a Google map and keeps it in step with the activity-scoped
 * TripSplitViewModel. The map shows two route polylines coloured by usage type, start and end
 * markers, and a split marker that the user can drag. Each LiveData observer first stores its
 * values in the fields, then redraws only the overlays it affects. The map arrives asynchronously
 * through getMapAsync, and until then googleMap is null, so every drawing call does nothing while
 * the fields still update. Taps and drags on a separate touch layer are turned into coordinates
 * and sent to the view model, which answers through its LiveData, so the fragment mirrors
 * view-model state rather than owning it. Each lifecycle callback is forwarded to the
 * ScrollableMapView.
 */
package com.tortevio.unified.mvvm.common.evvitor

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.scrollablemapview.ScrollableMapView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import app.map.dialog.MapDialogs
import app.geofence.model.GeoPoint
import device.info.IntentExtras
import app.mapping.TripFormatting
import app.mapping.toLatLng
import app.flags.applyDefaults
import app.map.markers.MarkerIconFactory
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.push.token.SettingsStorage
import app.fleet2.UsageType
import app.tripsplit.TripSplitViewModel
import app.util.DensityUtils

class TripSplitMapFragment : Fragment() {

    // -------------------------------------------------
    // Map
    // -------------------------------------------------

    private var googleMap: GoogleMap? = null

    // -------------------------------------------------
    // View model
    // -------------------------------------------------

    private val mainViewModel: TripSplitViewModel by activityViewModel()

    // -------------------------------------------------
    // Dependencies
    // -------------------------------------------------

    @get:JvmName("injectedMapLauncher")
    private val mapLauncher: MapDialogs by inject()

    // -------------------------------------------------
    // Overlays
    // -------------------------------------------------

    private var routeOverlay: Polyline? = null

    /**
     * Marker drawn at startLocation; its icon follows routeType (see refreshStartMarkerIcon).
     */
    private var startMarker: Marker? = null
    /**
     * Marker drawn at endLocation; its icon follows secondaryRouteType, or a heading bitmap when
     * hasSplitHighlight is set (see updateSelectedMarkerIcon).
     */
    private var selectedMarker: Marker? = null

    // -------------------------------------------------
    // Split
    // -------------------------------------------------

    private var splitPointMarker: Marker? = null

    // -------------------------------------------------
    // Secondary
    // -------------------------------------------------

    private var secondaryRouteOverlay: Polyline? = null

    // -------------------------------------------------
    // Data
    // -------------------------------------------------

    private var workRoutePoints: List<GeoPoint> = emptyList()
    /**
     * Drawn as secondaryRouteOverlay in the colour of secondaryRouteType, while workRoutePoints
     * becomes routeOverlay in the colour of routeType.
     */
    private var otherRoutePoints: List<GeoPoint> = emptyList()

    /**
     * Start and end are set only by the pointDetailsLive observer.
     */
    private var startLocation: GeoPoint? = null
    private var endLocation: GeoPoint? = null
    /**
     * Written by three observers (summaryLive, selectedPointLive, pointDetailsLive), so whichever
     * fired last decides where the split marker goes.
     */
    private var splitLocation: GeoPoint? = null

    // -------------------------------------------------
    // Types
    // -------------------------------------------------

    private var routeType: UsageType = UsageType.unspecified
    /**
     * The splitTypesLive observer fills these crosswise: routeType gets the view model's
     * secondType and secondaryRouteType gets its firstType.
     */
    private var secondaryRouteType: UsageType = UsageType.unspecified

    /**
     * Copied from summary.isTripOngoing; when true, the end marker uses createHeadingMarkerBitmap
     * instead of the fixed B icons.
     */
    private var hasSplitHighlight = false
    /**
     * Taken from summary.endRoutePointHeading and passed unchanged to createHeadingMarkerBitmap.
     */
    private var splitIndex: Int? = null

    /**
     * Renaming the JVM getter keeps this delegated property from clashing with the public
     * getTripRepository() below, which has the same JVM signature.
     */
    @get:JvmName("injectedTripRepository")
    private val tripRepository: MarkerIconFactory by inject()
    private val mapSettingsStore: SettingsStorage by inject()

    private fun getMapSettings(): SettingsStorage = mapSettingsStore

    /**
     * Public accessors for the injected dependencies and the view model; the fragment also reads
     * them itself.
     */
    fun getTripRepository() = tripRepository
    fun getMapLauncher() = mapLauncher
    fun getMapViewModel() = mainViewModel

    // -------------------------------------------------
    // Sizes
    // -------------------------------------------------

    private val markerSizeDp = 36.0

    // -------------------------------------------------
    // Map type
    // -------------------------------------------------

    private val mapTypeReceiver = object : BroadcastReceiver() {
        // A broadcast that arrives before the map is ready is dropped; the map then keeps the
        // default type from the settings.
        override fun onReceive(context: Context, intent: Intent) {
            val type = IntentExtras.getMapType(intent)
            googleMap?.setMapType(type)
        }
    }

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so map type updates are heard
     * only while the view exists; the sender must use the same action string.
     */
    private fun registerMapTypeReceiver() {
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(mapTypeReceiver, IntentFilter("MapTypeUpdated"))
    }

    private fun unregisterMapTypeReceiver() {
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(mapTypeReceiver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflated without attaching, because the fragment manager adds the returned view itself.
        val rootView = inflater.inflate(R.layout.split_trip_map_fragment, container, false)

        // Replaces the params that inflation derived from the container with weight 1, so in a
        // LinearLayout parent the map fills the space that is left.
        rootView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
            1f
        )

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are set up before the map exists; values that arrive early only fill the
        // fields until the map is ready.
        registerMapTypeReceiver()
        setClickListeners()
        observeViewModel()
        initMapView(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The map view is destroyed after super but still through requireView(), which works
        // during onDestroyView; the receiver is released at the same point in the lifecycle.
        requireView().findViewById<ScrollableMapView>(ViewIds.MAP_VIEW_ID).onDestroy()
        unregisterMapTypeReceiver()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        requireView().findViewById<ScrollableMapView>(ViewIds.MAP_VIEW_ID).onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<ScrollableMapView>(ViewIds.MAP_VIEW_ID).onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<ScrollableMapView>(ViewIds.MAP_VIEW_ID).onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses view? rather than requireView(), because state can be saved when the fragment has
        // no view.
        view?.findViewById<ScrollableMapView>(ViewIds.MAP_VIEW_ID)?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<ScrollableMapView>(ViewIds.MAP_VIEW_ID).onStart()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<ScrollableMapView>(ViewIds.MAP_VIEW_ID).onStop()
    }

    /**
     * Options opens the map settings for the current map, which may still be null, with an empty
     * callback. Collapse only toggles the view model; the button icon then changes through
     * expandedLive.
     */
    private fun setClickListeners() {
        val options = requireView().findViewById<ImageButton>(ViewIds.MAP_OPTIONS_BUTTON_ID)

        options.setOnClickListener {
            mapLauncher.showMapSettings(requireContext(), googleMap, false) {}
        }

        val collapse = requireView().findViewById<ImageButton>(ViewIds.COLLAPSE_BUTTON_ID)

        collapse.setOnClickListener {
            mainViewModel.toggleExpanded()
        }
    }

    private fun initMapView(savedInstanceState: Bundle?) {

        // onCreate has to reach the map view before getMapAsync is requested.
        requireView().findViewById<ScrollableMapView>(ViewIds.MAP_VIEW_ID).onCreate(savedInstanceState)

        requireView().findViewById<ScrollableMapView>(ViewIds.MAP_VIEW_ID).getMapAsync {
            googleMap = it
            // The starting map type comes from the settings store; later changes arrive through
            // mapTypeReceiver.
            googleMap?.setMapType(getMapSettings().getDefaultMapTypeValue())
            googleMap?.applyDefaults()
            setupMapTouch()
            // Auto-publish is switched on only after the map and its touch handling are ready.
            mainViewModel.enableAutoPublish()
        }
    }

    private fun observeViewModel() {

        // Fits the camera to both routes whenever the view model asks for a refresh.
        getMapViewModel().refreshEvent.observe(viewLifecycleOwner) {
            zoomToRoutes()
        }

        // -------------------------------------------------
        // Reset
        // -------------------------------------------------

        getMapViewModel().navigateEvent.observe(viewLifecycleOwner) {
            // Navigation clears all route data and removes every overlay.
            resetState()
        }

        // -------------------------------------------------
        // Routes
        // -------------------------------------------------

        getMapViewModel().summaryLive.observe(viewLifecycleOwner) { summary ->
            if (summary == null) return@observe

            // A null summary is ignored, so the last routes stay on the map.
            workRoutePoints = summary.startRouteCoordinatesList
            otherRoutePoints = summary.endRouteCoordinatesList
            splitLocation = summary.splitCoordinates

            hasSplitHighlight = summary.isTripOngoing
            splitIndex = summary.endRoutePointHeading

            // Redraws the polylines and moves an existing split marker, but never creates one;
            // only pointDetailsLive does that.
            reloadRoutes()
        }

        // -------------------------------------------------
        // Split point
        // -------------------------------------------------

        getMapViewModel().selectedPointLive.observe(viewLifecycleOwner) {
            // A null selection is ignored, which leaves splitLocation and the marker where they
            // were.
            splitLocation = it ?: return@observe
            moveSplitMarker()
        }

        // -------------------------------------------------
        // Start & End
        // -------------------------------------------------

        getMapViewModel().pointDetailsLive.observe(viewLifecycleOwner) {

            // Rebuilds the start, end and split markers from scratch; the split marker is
            // recreated here and only moved elsewhere.
            if (it == null) return@observe

            startLocation = it.startCoordinates
            endLocation = it.endCoordinates
            splitLocation = it.splitCoordinates

            updateStartAndEnd()
            updateSplitMarker()
        }

        // -------------------------------------------------
        // Split types (primary / secondary)
        // -------------------------------------------------

        getMapViewModel().splitTypesLive.observe(viewLifecycleOwner) {

            // Only colours and icons are refreshed; the polylines are not rebuilt.
            if (it == null) return@observe

            routeType = it.secondType
            secondaryRouteType = it.firstType

            refreshOverlays()
        }

        // Any value other than true, including null, shows the expanding icon.
        getMapViewModel().expandedLive.observe(viewLifecycleOwner) {
            if (it == true) {
                requireView().findViewById<ImageButton>(ViewIds.COLLAPSE_BUTTON_ID).setImageResource(R.drawable.map_collapsing)
            } else {
                requireView().findViewById<ImageButton>(ViewIds.COLLAPSE_BUTTON_ID).setImageResource(R.drawable.map_expanding)
            }
        }

        // -------------------------------------------------
        // Is Loading
        // -------------------------------------------------

        getMapViewModel().loadingLive.observe(viewLifecycleOwner) {
            // Any value other than true, including null, hides the progress bar.
            if (it == true) {
                requireView().findViewById<ProgressBar>(ViewIds.LOADING_PROGRESS_ID).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ProgressBar>(ViewIds.LOADING_PROGRESS_ID).visibility = View.GONE
            }
        }
    }

    // -------------------------------------------------
    // Touch
    // -------------------------------------------------

    @SuppressLint("ClickableViewAccessibility")
    private fun setupMapTouch() {

        // A plain tap on the map asks the view model to select the route point nearest the tapped
        // coordinate.
        googleMap?.setOnMapClickListener { latLng ->
            getMapViewModel().selectNearestPoint(latLng)
        }

        // A drag starts only when the finger goes down on the split marker. Each scroll step then
        // sends the finger position to selectPointByCoordinate, and lifting the finger sends it to
        // selectNearestPoint.
        val listener = object : GestureDetector.SimpleOnGestureListener() {

            private var draggingMarker: Marker? = null

            override fun onDown(e: MotionEvent): Boolean {

                val map = requireView().findViewById<ScrollableMapView>(ViewIds.MAP_VIEW_ID)
                val mapParent = map.parent

                // Every down event stops scrolling parents from intercepting the gesture;
                // handlePointerUp lifts this on ACTION_UP.
                mapParent.requestDisallowInterceptTouchEvent(true)

                // When the press is not on the marker, onDown returns false, so the touch listener
                // returns false for the down event and the touch layer does not claim the gesture.
                if (isPointOnSplitMarker(e.x, e.y)) {
                    draggingMarker = splitPointMarker
                    return true
                }

                return false
            }

            override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                // Only the current finger position (e2) is used; the scroll distances are ignored
                // and false is always returned.
                if (draggingMarker != null) {
                    dispatchPressLatLng(e2.x, e2.y)
                }
                return false
            }

            // Not a GestureDetector callback; the touch listener calls it on every ACTION_UP the
            // layer receives, whether or not a drag was in progress.
            fun handlePointerUp(e: MotionEvent?) {

                val map = requireView().findViewById<ScrollableMapView>(ViewIds.MAP_VIEW_ID)
                val mapParent = map.parent

                mapParent.requestDisallowInterceptTouchEvent(false)
                draggingMarker = null

                if (e != null) dispatchReleaseLatLng(e.x, e.y)
            }
        }

        val detector = GestureDetectorCompat(requireContext(), listener)

        // ACTION_UP is handled before the event reaches the detector, and the detector's return
        // value decides whether the layer consumes the event.
        requireView().findViewById<FrameLayout>(ViewIds.TOUCH_LAYER_ID).setOnTouchListener { _, event ->

            if (event.action == MotionEvent.ACTION_UP) {
                listener.handlePointerUp(event)
            }

            detector.onTouchEvent(event)
        }
    }

    // -------------------------------------------------
    // Overlays
    // -------------------------------------------------

    private fun refreshOverlays() {
        // Applies new usage types to the existing overlays without recreating them; each step does
        // nothing if its overlay is absent.
        updateRouteOverlayColor()
        updateSecondaryRouteColor()
        refreshStartMarkerIcon()
        updateSelectedMarkerIcon()
    }

    /**
     * Each buildPolyline call returns null while the map is not ready, which leaves the overlay
     * fields null.
     */
    private fun loadRoutes() {
        routeOverlay = buildPolyline(workRoutePoints, TripFormatting.getTypeColor(routeType))
        updateRouteOverlayColor()

        secondaryRouteOverlay = buildPolyline(
            otherRoutePoints,
            TripFormatting.getTypeColor(secondaryRouteType)
        )
        updateSecondaryRouteColor()
    }

    private fun updateSplitMarker() {

        // Without a split location nothing changes, and any marker already on the map stays.
        val loc = splitLocation?.toLatLng() ?: return

        val markerOptions = MarkerOptions()
            .position(loc)
            .anchor(0.5f, 0.5f)
            .rotation(0f)

        // The icon is a square of markerSizeDp converted to pixels; isPointOnSplitMarker uses half
        // of the same size, so the hit box matches the icon.
        val size = DensityUtils.dpToPx(markerSizeDp).toInt()

        // The resource is decoded and scaled again on each call, without filtering.
        val scaled = Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(requireContext().resources, R.drawable.trip_route_split),
            size,
            size,
            false
        )

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(scaled))

        // The old marker is removed only after the new icon is ready, just before the new one is
        // added.
        clearSplitMarker()
        splitPointMarker = googleMap?.addMarker(markerOptions)
    }

    private fun updateStartAndEnd() {
        // Both markers are always removed, so a null start or end location leaves that marker off
        // the map.
        clearStartEndMarkers()
        addStartMarker()
        updateEndMarker()
    }

    private fun addStartMarker() {

        val loc = startLocation?.toLatLng() ?: return

        val markerOptions = MarkerOptions()
            .position(loc)
            .anchor(0.5f, 0.5f)
            .rotation(0f)

        // Added without an icon; the next call sets it.
        startMarker = googleMap?.addMarker(markerOptions)

        refreshStartMarkerIcon()
    }

    private fun updateEndMarker() {

        val loc = endLocation?.toLatLng() ?: return

        val markerOptions = MarkerOptions()
            .position(loc)
            .anchor(0.5f, 0.5f)
            .rotation(0f)

        selectedMarker = googleMap?.addMarker(markerOptions)

        updateSelectedMarkerIcon()
    }

    private fun refreshStartMarkerIcon() {

        // A work route gets the work A icon and any other type gets the private A icon; a null
        // bitmap returns early and leaves the marker's icon unchanged.
        val icon =
            if (routeType == UsageType.workType)
                getTripRepository().getWorkAIcon()
            else
                getTripRepository().getPrivateAIcon()

        startMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(icon ?: return))
    }

    private fun updateRouteOverlayColor() {

        routeOverlay?.color = ContextCompat.getColor(
            requireContext(),
            TripFormatting.getTypeColor(routeType)
        )
    }

    private fun updateSecondaryRouteColor() {

        secondaryRouteOverlay?.color = ContextCompat.getColor(
            requireContext(),
            TripFormatting.getTypeColor(secondaryRouteType)
        )
    }

    private fun updateSelectedMarkerIcon() {

        // The heading bitmap takes priority over the B icons; a null bitmap returns early and
        // leaves the icon unchanged.
        val icon =
            if (hasSplitHighlight)
                getTripRepository().createHeadingMarkerBitmap(
                    TripFormatting.getTypeColor(secondaryRouteType),
                    splitIndex
                )
            else if (secondaryRouteType == UsageType.workType)
                getTripRepository().getWorkBIcon()
            else
                getTripRepository().getPrivateBIcon()

        selectedMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(icon ?: return))
    }

    private fun moveSplitMarker() {
        // Only moves a marker that already exists; if the location converts to null, the marker
        // stays put.
        splitLocation?.let { splitPointMarker?.setPosition(it.toLatLng() ?: return) }
    }

    private fun buildPolyline(coords: List<GeoPoint>, color: Int): Polyline? {

        // Points that do not convert to LatLng are dropped, so the line joins their neighbours
        // directly.
        val pts = coords.mapNotNull { it.toLatLng() }

        return googleMap?.addPolyline(
            PolylineOptions()
                .width(DensityUtils.dpToPx(resources.getInteger(R.integer.map_route_polyline_width).toDouble()).toFloat())
                .color(ContextCompat.getColor(requireContext(), color))
                .addAll(pts)
        )
    }

    // -------------------------------------------------
    // Hit testing
    // -------------------------------------------------

    private fun dispatchPressLatLng(x: Float, y: Float) {
        // Screen coordinates are truncated to whole pixels before projection; nothing is sent
        // until the map has a projection.
        val ll = googleMap?.projection?.fromScreenLocation(Point(x.toInt(), y.toInt()))
        if (ll != null) getMapViewModel().selectPointByCoordinate(ll)
    }

    private fun dispatchReleaseLatLng(x: Float, y: Float) {
        val ll = googleMap?.projection?.fromScreenLocation(Point(x.toInt(), y.toInt()))
        // On release the view model snaps to the nearest route point, whereas during the drag it
        // receives the raw coordinate.
        if (ll != null) getMapViewModel().selectNearestPoint(ll)
    }

    /**
     * Square hit test centred on the marker's screen position. For example, if half the marker is
     * 36 px and the marker sits at (500, 300), Rect covers x 464 to 535 and y 264 to 335 because
     * right and bottom are exclusive, so a touch at (530, 330) hits and one at (536, 300) misses.
     */
    private fun isPointOnSplitMarker(x: Float, y: Float): Boolean {

        val map = googleMap
        val marker = splitPointMarker

        if (map == null || marker == null) return false

        val radius = DensityUtils.dpToPx(markerSizeDp / 2.0).toInt()

        val screen = map.projection.toScreenLocation(marker.position)

        val rect = Rect(
            screen.x - radius,
            screen.y - radius,
            screen.x + radius,
            screen.y + radius
        )

        return rect.contains(x.toInt(), y.toInt())
    }

    // -------------------------------------------------
    // Zoom
    // -------------------------------------------------

    private fun zoomToRoutes() {

        // When both routes are empty the camera is left where it is.
        if (workRoutePoints.isEmpty() && otherRoutePoints.isEmpty()) return

        val builder = LatLngBounds.Builder()

        workRoutePoints.forEach { it.toLatLng()?.let { l -> builder.include(l) } }
        otherRoutePoints.forEach { it.toLatLng()?.let { l -> builder.include(l) } }

        val bounds = builder.build()

        // The move waits for the map to finish loading. A later call replaces the pending
        // callback, but the bounds are taken at call time.
        googleMap?.setOnMapLoadedCallback {

            try {
                // Uses 50 dp of padding; if that throws IllegalStateException, the same bounds are
                // tried again with no padding.
                val update = CameraUpdateFactory.newLatLngBounds(
                    bounds,
                    DensityUtils.dpToPx(50.0).toInt()
                )

                googleMap?.moveCamera(update)

            } catch (e: IllegalStateException) {

                val update = CameraUpdateFactory.newLatLngBounds(
                    bounds,
                    0
                )

                googleMap?.moveCamera(update)
            }
        }
    }

    /**
     * Each field is nulled after removal so that later updates skip the removed objects.
     */
    private fun clearRouteOverlays() {
        routeOverlay?.remove()
        routeOverlay = null

        secondaryRouteOverlay?.remove()
        secondaryRouteOverlay = null
    }

    private fun clearStartEndMarkers() {

        startMarker?.remove()
        startMarker = null

        selectedMarker?.remove()
        selectedMarker = null
    }

    private fun clearSplitMarker() {
        splitPointMarker?.remove()
        splitPointMarker = null
    }

    private fun clearOverlays() {
        clearRouteOverlays()
        clearStartEndMarkers()
        clearSplitMarker()
    }

    /**
     * Routes are cleared before loading so the old polylines do not stay on the map beside the new
     * ones.
     */
    private fun reloadRoutes() {
        clearRouteOverlays()
        loadRoutes()
        moveSplitMarker()
    }

    /**
     * Clears positions, routes and overlays but keeps the usage types, hasSplitHighlight and
     * splitIndex.
     */
    fun resetState() {
        workRoutePoints = emptyList()
        startLocation = null
        otherRoutePoints = emptyList()
        endLocation = null
        splitLocation = null
        clearOverlays()
    }
}
