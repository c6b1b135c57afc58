/*
 * Implements a screen where the user picks or edits one location on a Google Map. A marker can be
 * placed by tapping the map, dragging the marker, typing an address or using the current location.
 * The fragment wires every UI event to SelectLocationViewModel and observes its LiveData to redraw
 * the marker, address field, title, progress bar and button visibility. The view model receives
 * the activity's intent input in onViewCreated, before the map loads asynchronously, and
 * map-dependent steps (initializeSelection, gestures, map taps) run only inside the getMapAsync
 * callback. A local broadcast receiver lets another screen change the map type while this view
 * exists.
 */
package com.tortevio.unified.mvvm.common.selectlocation

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import app.location3.LocationDialogs
import app.map.MapDrawableItem
import app.map.dialog.MapDialogs
import app.push.token.SettingsStorage
import app.util.DensityUtils
import app.util.KeyboardUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import device.info.IntentExtras
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import permissions.PermissionRequester
import selectlocation.SelectLocationContract
import selectlocation.SelectLocationViewModel
import com.google.android.gms.maps.model.BitmapDescriptorFactory

class SelectLocationFragment : BaseFragment() {
    /**
     * Holds the map only between getMapAsync delivering it and onDestroyView; every map use is
     * null-guarded because events can arrive outside that window.
     */
    private var mapView: GoogleMap? = null
    /**
     * The marker currently drawn for the selection, replaced or nulled on each
     * updateSelectedMarker and moved in place while the user drags it.
     */
    private var selectedMarker: Marker? = null
    /**
     * Mirrors the view model's editable state; read when the map becomes ready to decide whether
     * gestures and map taps get wired, and by the text watcher to decide whether to toggle the
     * clear button.
     */
    private var editable = true
    /**
     * Zoom level the camera animates to whenever a selection marker is drawn.
     */
    private val defaultZoom = 15.5f
    private val permissionRequestCode = 1000

    /**
     * Receives the local "MapTypeUpdated" broadcast registered in onViewCreated and applies the
     * intent's map type to the live map, doing nothing once mapView is null.
     */
    private val mapTypeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mapView?.mapType = IntentExtras.getMapType(intent)
        }
    }

    private val errorHandler: ErrorHandler by inject()
    val mapTypeDialog: MapDialogs by inject()
    val navigator: LocationDialogs by inject()
    private val preferences: SettingsStorage by inject()
    val viewModel: SelectLocationViewModel by viewModel()
    val permissionHelper: PermissionRequester by inject()

    private fun bindClickListeners() {
        requireView().findViewById<Button>(ViewIds.confirmButton).setOnClickListener { viewModel.onConfirmClicked() }
        // Each press moves the zoom by exactly one level from the current camera, e.g. 15.5
        // becomes 16.5; the zoom-out button below subtracts one the same way.
        requireView().findViewById<ImageButton>(ViewIds.zoomInButton).setOnClickListener { mapView?.moveCamera(CameraUpdateFactory.zoomTo((mapView!!.cameraPosition.zoom + 1.0).toFloat())) }
        requireView().findViewById<ImageButton>(ViewIds.zoomOutButton).setOnClickListener { mapView?.moveCamera(CameraUpdateFactory.zoomTo((mapView!!.cameraPosition.zoom - 1.0).toFloat())) }
        requireView().findViewById<ImageButton>(ViewIds.mapTypeButton).setOnClickListener { mapTypeDialog.showMapSettings(requireContext(), mapView, false, {}) }
        // Hands the current camera centre to the view model as if the camera had just settled
        // there.
        requireView().findViewById<ImageButton>(ViewIds.locateButton).setOnClickListener { mapView?.let { viewModel.onCameraIdle(it.cameraPosition.target) } }
        requireView().findViewById<ImageButton>(ViewIds.removeLocationButton).setOnClickListener { viewModel.onClearLocation() }
        requireView().findViewById<EditText>(ViewIds.addressEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Text changes always reach the view model, but the clear button is toggled only
                // in editable mode, since disableSearchInput hides it.
                if (editable) updateClearButtonVisibility()
                viewModel.onAddressChanged(s.toString())
            }
        })
        requireView().findViewById<EditText>(ViewIds.addressEditText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action submits the address and consumes the event;
                // other actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { viewModel.onAddressSubmitted(); return true }
                return false
            }
        })
        // Clearing the text goes through the TextWatcher above, so the view model also sees the
        // empty address.
        requireView().findViewById<ImageButton>(ViewIds.clearAddressButton).setOnClickListener { requireView().findViewById<EditText>(ViewIds.addressEditText).setText("") }
    }

    private fun initMapFragment() {
        // Guards against requesting a second map when the map already exists.
        if (mapView == null) {
            val mapFragment = childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
            mapFragment.getMapAsync { googleMap ->
                mapView = googleMap
                // Map type starts from the stored default; later changes arrive through
                // mapTypeReceiver.
                googleMap?.let { mapMy -> mapMy.mapType = preferences.getDefaultMapTypeValue() }
                googleMap.uiSettings.isMapToolbarEnabled = false
                // Runs only after mapView is set, because updateSelectedMarker does nothing while
                // the map is null, so a selection pushed from here can be drawn.
                viewModel.initializeSelection()
                // Checked once when the map is ready; a later switch of getIsEditable neither adds
                // nor removes the drag gestures or the tap listener.
                if (editable) {
                    setupGestures()
                    registerMapClick()
                }
            }
        }
    }

    private fun unregisterMapTypeReceiver() = LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mapTypeReceiver)

    private fun showClearButton() {
        requireView().findViewById<ImageButton>(ViewIds.clearAddressButton).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.clearAddressImage).visibility = View.VISIBLE
    }

    private fun showLocateButton() {
        requireView().findViewById<ImageButton>(ViewIds.locateButton).visibility = View.VISIBLE
        requireView().findViewById<ImageButton>(ViewIds.removeLocationButton).visibility = View.GONE
    }

    private fun showProgress() {
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
    }

    private fun hideLocateButton() {
        requireView().findViewById<ImageButton>(ViewIds.locateButton).visibility = View.GONE
        requireView().findViewById<ImageButton>(ViewIds.removeLocationButton).visibility = View.VISIBLE
    }

    private fun updateClearButtonVisibility() {
        if (requireView().findViewById<EditText>(ViewIds.addressEditText).text.length == 0)
            hideClearButton()
        else showClearButton()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.select_location_fragment, container, false)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true for every item, so the home item triggers a back press and any other item
        // is reported as handled without action.
        if (item.itemId == android.R.id.home) activity?.onBackPressed()
        return true
    }

    /**
     * Rebuilds the marker from scratch: the map is cleared first, so at most one marker exists
     * after each call.
     */
    private fun updateSelectedMarker(item: MapDrawableItem?) {
        mapView?.apply {
            clear()
            val itemLng = item?.longitude ?: 0.0
            val itemLat = item?.latitude ?: 0.0
            // A null item or a coordinate of exactly 0.0 on either axis counts as no location,
            // leaving the map empty and selectedMarker null.
            if (item != null && itemLng != 0.0 && itemLat != 0.0) {
                val itemCoordinate = LatLng(itemLat, itemLng)
                val markerOpts = MarkerOptions()
                markerOpts.position(itemCoordinate)
                markerOpts.icon(BitmapDescriptorFactory.fromResource(item.iconRes))
                // Centres the icon on the coordinate, which is what isPointNearMarker measures
                // against.
                markerOpts.anchor(0.5f, 0.5f)
                selectedMarker = addMarker(markerOpts)
                // Any exception from the camera animation is swallowed, so the marker stays drawn
                // even when the camera does not move.
                try {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(itemCoordinate, defaultZoom))
                } catch (e: Exception) {
                }
            } else
                selectedMarker = null
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so the callbacks given in requestLocationPermission can fire.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with registerMapTypeReceiver in onViewCreated; clearing mapView afterwards lets
        // the next view creation request a fresh map.
        unregisterMapTypeReceiver()
        mapView = null
    }

    private fun hideClearButton() {
        requireView().findViewById<ImageButton>(ViewIds.clearAddressButton).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.clearAddressImage).visibility = View.GONE
    }

    private fun hideLocateButtons() {
        requireView().findViewById<ImageButton>(ViewIds.locateButton).visibility = View.GONE
        requireView().findViewById<ImageButton>(ViewIds.removeLocationButton).visibility = View.GONE
    }

    private fun hideKeyboard() = KeyboardUtils.hideKeyboard(requireContext(), requireView().findViewById(ViewIds.addressEditText))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById(ViewIds.toolbar))
        enableHomeButton()
        setHasOptionsMenu(true)
        registerMapTypeReceiver()
        bindClickListeners()
        setSearchHint()
        // Observers are attached before the input is applied and before the map is requested, so
        // every state the view model emits from here on reaches the UI.
        observeViewModel()
        // The screen's input comes from the hosting activity's intent, not from fragment
        // arguments.
        val input = SelectLocationContract.parseInput(activity?.intent)
        viewModel.applyInput(input)
        viewModel.onRefreshTitle()
        initMapFragment()
    }

    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
    }

    private fun setSearchHint() {
        requireView().findViewById<EditText>(ViewIds.addressEditText).hint = normalize("select_location_search_placeholder")
    }

    private fun disableSearchInput() {
        requireView().findViewById<EditText>(ViewIds.addressEditText).isEnabled = false
        // Removing the compound drawables takes away the search icon that enableSearchInput puts
        // back.
        requireView().findViewById<EditText>(ViewIds.addressEditText).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        hideClearButton()
    }

    private fun enableSearchInput() {
        requireView().findViewById<EditText>(ViewIds.addressEditText).isEnabled = true
        requireView().findViewById<EditText>(ViewIds.addressEditText).setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(), R.drawable.search_gray), null, null, null)
        // Restores the clear button according to the current text, since disableSearchInput hid it
        // unconditionally.
        updateClearButtonVisibility()
    }

    private fun registerMapTypeReceiver() = LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mapTypeReceiver, IntentFilter("MapTypeUpdated"))

    private fun registerMapClick() {
        // Tapped coordinates go to the view model, which decides the new selection; the marker
        // changes only through getSelectedItem.
        mapView?.apply { setOnMapClickListener { latLng -> viewModel.onMapTapped(latLng) } }
    }

    // Lets the user drag the selected marker by touching close to it.
    private fun setupGestures() {
        val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
            // Non-null from a touch-down near the marker until the next ACTION_UP, marking an
            // active drag.
            private var draggingMarkerState: Marker? = null
            override fun onDown(e: MotionEvent): Boolean {
                hideKeyboard()
                val isTouchNearMarker = isPointNearMarker(e.x, e.y)
                if (isTouchNearMarker) draggingMarkerState = selectedMarker
                // For ACTION_DOWN this value becomes the result of the touch listener below, so
                // the gesture is claimed only when it starts near the marker.
                return isTouchNearMarker
            }

            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                // While dragging, the marker follows the finger on screen; the view model is told
                // only when the finger lifts.
                if (draggingMarkerState != null) selectLocationAt(e2.x, e2.y)
                return false
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean = false

            // Not a GestureDetector callback; the touch listener calls it on ACTION_UP before the
            // detector sees the event.
            fun onGestureUp(event: MotionEvent?) {
                if (event != null && draggingMarkerState != null) {
                    selectLocationAt(event.x, event.y)
                    // Reports the marker's final position after the last move, then the drag state
                    // is reset.
                    viewModel.onMarkerDragged(selectedMarker?.position)
                }
                draggingMarkerState = null
            }

            private fun isPointNearMarker(x: Float, y: Float): Boolean {
                val map = mapView ?: return false
                val marker = selectedMarker ?: return false
                // Hit area is a square of 12 dp on each side of the marker's screen point; if that
                // converts to 24 px and the marker sits at (500, 300), the square is Rect(476,
                // 276, 524, 324) and a touch at (510, 290) counts as near.
                val touchRadius = DensityUtils.dpToPx(12.0).toInt()
                val markerPos = map.projection.toScreenLocation(marker.position)
                val markerArea = Rect(markerPos.x - touchRadius, markerPos.y - touchRadius, markerPos.x + touchRadius, markerPos.y + touchRadius)
                return markerArea.contains(x.toInt(), y.toInt())
            }

            private fun selectLocationAt(x: Float, y: Float) {
                val touchPoint = Point(x.toInt(), y.toInt())
                // Converts screen pixels to map coordinates through the current projection; with
                // no map, the marker stays where it was.
                val latLng = mapView?.projection?.fromScreenLocation(touchPoint)
                latLng?.let { selectedMarker?.position = it }
            }
        }

        val gestureDetector = GestureDetectorCompat(requireContext(), gestureListener)
        requireView().findViewById<FrameLayout>(ViewIds.mapContainer).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) gestureListener.onGestureUp(event)
            // The listener's result is the detector's: the onDown result for a press, false for
            // scroll and single tap-up.
            gestureDetector.onTouchEvent(event)
        }
    }

    private fun observeViewModel() {
        viewModel.getTitleText().observe(viewLifecycleOwner) { text -> setActionBarTitle(text) }
        viewModel.getAddressText().observe(viewLifecycleOwner) { text ->
            val addressView = requireView().findViewById<EditText>(ViewIds.addressEditText)
            // Writes only when the text differs, so echoing what the user typed does not reset the
            // field or send another onAddressChanged through the TextWatcher.
            if (addressView.text.toString() != text) addressView.setText(text)
        }
        viewModel.getSelectedItem().observe(viewLifecycleOwner) { item -> updateSelectedMarker(item) }
        // Shows either the locate button or the remove-location button, never both, based on
        // whether a location exists.
        viewModel.getHasNoLocation().observe(viewLifecycleOwner) { hasNoLocation ->
            if (hasNoLocation == true) showLocateButton()
            else hideLocateButton()
        }
        viewModel.getErrorEvent().observe(viewLifecycleOwner) {
            navigator.showLocationNotFound(requireContext(), null)
        }
        // Any user action reported by the view model closes the keyboard.
        viewModel.getUserActionEvent().observe(viewLifecycleOwner) { hideKeyboard() }
        // The view model's final output is handed back to the hosting activity through the
        // contract.
        viewModel.getResultEvent().observe(viewLifecycleOwner) { output ->
            SelectLocationContract.returnResult(requireActivity(), output)
        }
        viewModel.getIsLoading().observe(viewLifecycleOwner) { loading ->
            if (loading == true) showProgress()
            else hideProgress()
        }
        viewModel.getMissingAddressEvent().observe(viewLifecycleOwner) {
            requestLocationPermission()
        }
        // In read-only mode the confirm button, search input, clear button and both locate buttons
        // are hidden or disabled; editable mode shows confirm and the search input but leaves the
        // locate buttons to getHasNoLocation.
        viewModel.getIsEditable().observe(viewLifecycleOwner) { isEditable ->
            if (isEditable) {
                editable = true
                requireView().findViewById<Button>(ViewIds.confirmButton).visibility = View.VISIBLE
                enableSearchInput()
            } else {
                editable = false
                requireView().findViewById<Button>(ViewIds.confirmButton).visibility = View.GONE
                disableSearchInput()
                hideLocateButtons()
            }
        }
    }

    /**
     * Triggered when the view model reports a missing address; only a grant switches to the
     * current location, while both a rationale and a permanent denial fall back to onScreenShown.
     */
    private fun requestLocationPermission() {
        permissionHelper.requestPermissions(
            fragment = this@SelectLocationFragment,
            permissionsList = listOf(Manifest.permission.ACCESS_FINE_LOCATION),
            REQUEST_CODE = permissionRequestCode,
            onGranted = { viewModel.onUseCurrentLocation() },
            onRationale = { viewModel.onScreenShown() },
            onPermanentDenied = { viewModel.onScreenShown() }
        )
    }
}
