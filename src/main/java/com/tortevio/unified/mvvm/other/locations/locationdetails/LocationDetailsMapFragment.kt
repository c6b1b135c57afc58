/*
 * Hosts the map part of the location details screen and ties it to the activity-wide
 * LocationEditViewModel. onViewCreated builds everything in a fixed order: localized hints, the
 * map type receiver, click and search listeners, LiveData observers, then a MapMarkerEditor bound
 * to a touch overlay, and finally the map view. The map arrives asynchronously and is handed to
 * the editor, so the editor's map stays null until then. Observers feed locations to the editor
 * and toggle buttons, search, progress and collision panels. Lifecycle callbacks are forwarded to
 * the ScrollableMapView.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.other.locations.locationdetails

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.flags.applyDefaults
import app.i18n.normalize
import app.map.dialog.MapDialogs
import app.map.editor.EditAction
import app.map.editor.MapMarkerEditor
import app.map.editor.MarkerSelectionListener
import app.push.token.SettingsStorage

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.scrollablemapview.ScrollableMapView

import device.info.IntentExtras

import vallevel.location.LocationEditViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class LocationDetailsMapFragment : Fragment(), MarkerSelectionListener {

    /**
     * Scoped to the host activity, so the same instance and its state are shared with anything
     * else in that activity using activityViewModel.
     */
    val viewModel: LocationEditViewModel by activityViewModel()
    /**
     * Resolved from the Koin scope on first use only.
     */
    val mapHelper: MapDialogs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<MapDialogs>(null, null) }

    /**
     * Read once the map is ready, to choose its initial map type.
     */
    private val configStore: SettingsStorage by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<SettingsStorage>(null, null) }

    /**
     * Created in setupDrawer during onViewCreated and handed to the view model via setMap; it is
     * null before that, so every use goes through a safe call.
     */
    private var drawer: MapMarkerEditor? = null
    /**
     * Holds the search field's text after each edit; it stays null until the user types, so the
     * search action does nothing before any input.
     */
    private var searchText: String? = null
    /**
     * Registered in onViewCreated and unregistered in onDestroyView; a broadcast that arrives
     * before the map is ready is dropped by the safe calls.
     */
    private val mapTypeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val mapType = IntentExtras.getMapType(intent)
            drawer?.map?.setMapType(mapType)
        }
    }

    // Looks up a view in this fragment's inflated layout
    private fun <T : View> findViewById(id: Int): T = view!!.findViewById(id)

    /**
     * Stops the parent views from intercepting touches while a marker is active, so a drag on the
     * map is not taken over as a scroll.
     */
    override fun onMarkerClick(drawer: MapMarkerEditor) {
        findViewById<ScrollableMapView>(ViewIds.mapView).parent.requestDisallowInterceptTouchEvent(true)
    }

    /**
     * Gives touch interception back to the parent views once the marker is dismissed.
     */
    override fun onMarkerDismiss(drawer: MapMarkerEditor) {
        findViewById<ScrollableMapView>(ViewIds.mapView).parent.requestDisallowInterceptTouchEvent(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflated with attachToRoot false; the container is used only to build layout params.
        val view = inflater.inflate(R.layout.location_details_map_fragment, container, false)

        // Weight 1 with MATCH_PARENT lets the map fill the remaining space when the parent is a
        // LinearLayout.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)

        view.layoutParams = layoutParams

        return view
    }

    /**
     * Undoes the setup from onViewCreated: destroys the map view and removes the broadcast
     * receiver.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        findViewById<ScrollableMapView>(ViewIds.mapView).onDestroy()

        unRegisterMapTypeReceiver()
    }

    override fun onLowMemory() {
        super.onLowMemory()

        // Null-safe lookup, so nothing happens when no view is present.
        view?.findViewById<ScrollableMapView>(ViewIds.mapView)?.onLowMemory()
    }

    override fun onPause() {
        super.onPause()

        findViewById<ScrollableMapView>(ViewIds.mapView).onPause()
    }

    override fun onResume() {
        super.onResume()

        findViewById<ScrollableMapView>(ViewIds.mapView).onResume()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        // Null-safe lookup, so a state save with no view present is skipped instead of failing.
        view?.findViewById<ScrollableMapView>(ViewIds.mapView)?.onSaveInstanceState(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        findViewById<ScrollableMapView>(ViewIds.mapView).onStart()
    }

    override fun onStop() {
        super.onStop()

        findViewById<ScrollableMapView>(ViewIds.mapView).onStop()
    }

    /**
     * The LiveData observers are added before setupDrawer, but LiveData delivers only once the
     * view lifecycle is started, so drawer is already set when the first values arrive.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setLocalizedHints()

        registerMapTypeReceiver()

        setupListeners()

        observeViewModel()

        setupDrawer()

        setupMapView(savedInstanceState)
    }

    private fun observeViewModel() {
        viewModel.locationIconUrl.observe(viewLifecycleOwner) { locationData ->
            locationData?.apply {
                drawer?.setLocation(locationData)
            }
        }

        viewModel.showSelectListToggle.observe(viewLifecycleOwner) { isExpanded ->
            if (isExpanded == true) {
                findViewById<ImageButton>(ViewIds.mapExpandButton).setImageResource(R.drawable.map_collapsing)
            } else {
                findViewById<ImageButton>(ViewIds.mapExpandButton).setImageResource(R.drawable.map_expanding)
            }
        }

        viewModel.editMode.observe(viewLifecycleOwner) { isEdit ->
            if (isEdit != true) {
                drawer?.mode = EditAction.disabled
                findViewById<LinearLayout>(ViewIds.geofenceEditLayout).visibility = View.GONE
            } else {
                drawer?.mode = EditAction.edit
                findViewById<LinearLayout>(ViewIds.geofenceEditLayout).visibility = View.VISIBLE
            }
        }

        viewModel.map_editable.observe(viewLifecycleOwner) { shouldDisplaySearch ->
            if (shouldDisplaySearch) {
                findViewById<RelativeLayout>(ViewIds.searchLayout).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(ViewIds.searchLayout).visibility = View.GONE
            }
        }

        // The event's value is ignored; each emission re-zooms the map to the current location.
        viewModel.refreshMapFragmentEvent.observe(viewLifecycleOwner) { _ ->
            drawer?.zoomToCurrentLocation()
        }

        viewModel.isLoading.observe(viewLifecycleOwner) { busy ->
            if (busy == true) {
                findViewById<ProgressBar>(ViewIds.mapProgressBar).visibility = View.VISIBLE
            } else {
                findViewById<ProgressBar>(ViewIds.mapProgressBar).visibility = View.GONE
            }
        }

        viewModel.locationsInArea.observe(viewLifecycleOwner) { collidingList ->
            drawer?.setCollidingLocations(collidingList)
        }

        viewModel.availableLocations.observe(viewLifecycleOwner) { surroundingLocationList ->
            drawer?.setSurroundingLocations(surroundingLocationList)
        }

        // Shows the collision panel on any emission; clearErrorListener hides it again.
        viewModel.showLocationList.observe(viewLifecycleOwner) { _ ->
            findViewById<RelativeLayout>(ViewIds.collidingLocationLayout).visibility = View.VISIBLE
        }

        viewModel.clearErrorListener.observe(viewLifecycleOwner) { _ ->
            findViewById<RelativeLayout>(ViewIds.collidingLocationLayout).visibility = View.GONE
        }
    }

    private fun setupDrawer() {
        // Needs requireContext, so this runs only while the fragment is attached.
        drawer = MapMarkerEditor(requireContext())

        // Routes marker click and dismiss events to onMarkerClick and onMarkerDismiss.
        drawer?.touchCallback = this@LocationDetailsMapFragment

        val jfl = findViewById<FrameLayout>(ViewIds.geofenceTouchLayout)
        // The editor reads touches from this overlay layout.
        drawer?.setTouchView(jfl)

        viewModel.setMap(drawer)
    }

    private fun setLocalizedHints() {
        val searchView = findViewById<EditText>(ViewIds.searchEditText)
        // Texts are looked up by key through normalize rather than taken from layout resources.
        searchView.hint = normalize("location_search_placeholder")

        val collidingHint = findViewById<TextView>(ViewIds.collidingLocationMessage)
        collidingHint.text = normalize("location_collides_with_exiting_msg")

        val cancelButton = findViewById<Button>(ViewIds.collidingLocationOkButton)
        cancelButton.text = normalize("alert_dialog_ok")
    }

    private fun registerMapTypeReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mapTypeReceiver,
            IntentFilter().apply {
                // Only local broadcasts with exactly this action string reach mapTypeReceiver.
                addAction("MapTypeUpdated")
            })
    }

    /**
     * The edit and delete buttons act as a pair: the pressed one gets the active image and
     * background, and the other is reset to inactive.
     */
    private fun activateEditButtons() {
        findViewById<ImageButton>(ViewIds.geofenceEditButton).setImageResource(R.drawable.geofence_edit_button_active)
        findViewById<ImageButton>(ViewIds.geofenceEditButton).setBackgroundResource(R.drawable.rounded_rect_left_private_active_bg)
        findViewById<ImageButton>(ViewIds.geofenceDeleteButton).setImageResource(R.drawable.geofence_delete_button)
        findViewById<ImageButton>(ViewIds.geofenceDeleteButton).setBackgroundResource(R.drawable.rounded_rect_right_private_bg)
    }

    private fun activateDeleteButtons() {
        findViewById<ImageButton>(ViewIds.geofenceDeleteButton).setImageResource(R.drawable.geofence_delete_button_active)
        findViewById<ImageButton>(ViewIds.geofenceDeleteButton).setBackgroundResource(R.drawable.rounded_rect_right_private_active_bg)
        findViewById<ImageButton>(ViewIds.geofenceEditButton).setImageResource(R.drawable.geofence_edit_button)
        findViewById<ImageButton>(ViewIds.geofenceEditButton).setBackgroundResource(R.drawable.rounded_rect_left_private_bg)
    }

    private fun setupListeners() {
        findViewById<ImageButton>(ViewIds.mapSettingsButton).setOnClickListener {
            // Passes the editor's map, which is null until getMapAsync has returned.
            mapHelper.showMapSettings(requireContext(), drawer?.map, false, {})
        }

        findViewById<ImageButton>(ViewIds.mapExpandButton).setOnClickListener {
            viewModel.toggleExpanded()
        }

        findViewById<Button>(ViewIds.collidingLocationOkButton).setOnClickListener {
            // Clearing errors leads the view model to emit clearErrorListener, which hides the
            // collision panel.
            viewModel.clearErrors()
        }

        findViewById<EditText>(ViewIds.searchEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                searchText = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The keyboard's search action starts an address search with the typed text
        findViewById<EditText>(ViewIds.searchEditText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // The search action is always consumed, even with no text; any other action returns
            // false so the default handling still runs.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?) = when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    searchText?.run {
                        viewModel.onAddressSearch(this)
                    }
                    true
                }

                else -> false
            }
        })
        findViewById<ImageButton>(ViewIds.geofenceEditButton).setOnClickListener {
            activateEditButtons()

            viewModel.openEditMode()
        }

        findViewById<ImageButton>(ViewIds.geofenceDeleteButton).setOnClickListener {
            activateDeleteButtons()

            viewModel.openDeleteMode()
        }
    }

    /**
     * onCreate is forwarded with the saved state before the map is requested.
     */
    private fun setupMapView(savedInstanceState: Bundle?) {
        findViewById<ScrollableMapView>(ViewIds.mapView).onCreate(savedInstanceState)

        findViewById<ScrollableMapView>(ViewIds.mapView).getMapAsync {
            // Defaults are applied and padding reset before the map is given to the editor.
            it.applyDefaults()
            it.setPadding(0, 0, 0, 0)
            drawer?.map = it

            // The stored default map type is applied here; later changes come through
            // mapTypeReceiver.
            drawer?.map?.setMapType(configStore.getDefaultMapTypeValue())
        }
    }

    private fun unRegisterMapTypeReceiver() {
        // Must match the LocalBroadcastManager instance and receiver used in
        // registerMapTypeReceiver.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mapTypeReceiver)
    }
}
