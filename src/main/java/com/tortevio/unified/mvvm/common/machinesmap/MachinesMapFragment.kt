/*
 * Hosts a Google map together with a swipeable overlay pager, a search bar and a status toolbar,
 * and connects them to a view model whose class the subclass supplies. In onViewCreated the UI
 * controllers are built, the argument flags are handed to the view model, and the map is requested
 * asynchronously. Map and cell callbacks flow into the view model, and the view model's LiveData
 * and events flow back to drive the map controller, overlays, toolbar and spinner. googleMap and
 * mapController stay null until the map callback runs and are cleared when the view is destroyed.
 * loadingCount is shared by the show/hide progress pair.
 */
package com.tortevio.unified.mvvm.common.machinesmap

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import device.info.IntentExtras
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.unified.view.uicontrols.dynamicheightviewpager.DynamicHeightViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import connection.ConnectionMonitor
import connection.ConnectionState
import daterangetoolbar.DateRangeToolbarStatus
import app.errorhandling.ErrorHandler
import kotlin.reflect.KClass
import app.map.MapController
import app.map.MapDrawableItem
import app.map.MapListener
import app.map.dialog.MapDialogs
import app.mapoverlay2.CellHandler
import app.mapoverlay2.IntSignalViewModel
import app.mapoverlay2.MapItemListener
import app.mapoverlay2.MapOverlayPagerAdapter
import app.mapoverlay2.MapViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModelForClass
import permissions.PermissionRequester
import io.reactivex.disposables.Disposable
import search.SearchViewController
import app.push.token.SettingsStorage
import app.util.AppSettings
import app.util.KeyboardUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * aClass lets Koin resolve the concrete view model type T at runtime. Subclasses supply
 * toolbarBottomMargin and createOverlayFactory, and their layout must contain every view looked up
 * by ViewIds.
 */
abstract class MachinesMapFragment<T : MapViewModel>(private val aClass: KClass<T>) : BaseFragment(), MapListener,
    MapItemListener {

    /**
     * Writes and reads the fragment's argument bundle. Each put method reuses an existing bundle,
     * so several puts add up in one bundle. The values are read only in setSelectionState during
     * onViewCreated, so they must be put before the view is created.
     */
    companion object MapArguments {
        /**
         * Missing arguments and a missing key both read as false.
         */
        private fun readShowUserLocation(fragment: Fragment) =
            fragment.arguments?.getBoolean("IS_NEED_TO_SHOW_USER_LOCATION_ID_KEY", false) ?: false

        private fun readLoadUserLocationFirst(fragment: Fragment) =
            fragment.arguments?.getBoolean("SHOULD_LOAD_USER_LOCATION_BEFORE_MAP_DRAWABLE_ITEMS_ID_KEY", false) ?: false

        /**
         * Returns null when there are no arguments or the key is absent, so "no item" stays
         * distinct from a stored id. The -1 default is returned only if the key holds something
         * other than an Int.
         */
        private fun readMapDrawableItemId(fragment: Fragment): Int? {
            val arguments = fragment.arguments ?: return null
            return if(arguments.containsKey("MAP_DRAWABLE_ITEM_ID_KEY"))
                arguments.getInt("MAP_DRAWABLE_ITEM_ID_KEY", -1)
            else
                null
        }

        fun putShowUserLocation(fragment: Fragment, showUserLocation : Boolean) {
            val bundle = fragment.arguments ?: Bundle()
            bundle.putBoolean("IS_NEED_TO_SHOW_USER_LOCATION_ID_KEY", showUserLocation)
            fragment.arguments = bundle
        }

        /**
         * A null itemId leaves the arguments untouched, so a previously stored id is kept and is
         * still read back later.
         */
        fun putMapDrawableItemId(fragment: Fragment, itemId: Int?) {
            if(itemId != null) {
                val bundle = fragment.arguments ?: Bundle()
                bundle.putInt("MAP_DRAWABLE_ITEM_ID_KEY", itemId)
                fragment.arguments = bundle
            }
        }

        fun putLoadUserLocationFirst(fragment: Fragment, loadUserLocationFirst: Boolean) {
            val bundle = fragment.arguments ?: Bundle()
            bundle.putBoolean("SHOULD_LOAD_USER_LOCATION_BEFORE_MAP_DRAWABLE_ITEMS_ID_KEY", loadUserLocationFirst)
            fragment.arguments = bundle
        }
    }

    // region ======== View Model ========
    protected val viewModel : T by viewModelForClass(aClass)
    // endregion

    // region ======== Helpers ========
    private val errorHandler : ErrorHandler by inject()
    /**
     * Protected so subclasses can show the same map dialogs.
     */
    protected val mapHelper: MapDialogs by inject()
    private val preferences : SettingsStorage by inject()
    private val permissionHelper : PermissionRequester by inject()
    /**
     * Scoped to the activity, so the focus index it receives in observeViewModel is shared with
     * other fragments of that activity.
     */
    private val drawableViewModel : IntSignalViewModel by activityViewModel()
    // endregion

    // region ======== UI controllers ========
    private var googleMap : GoogleMap? = null
    /**
     * Null until getMapAsync delivers the map, and null again after onDestroyView. Every use goes
     * through ?., so events that arrive while it is null are dropped.
     */
    private var mapController: MapController? = null
    /**
     * This and the next two fields are assigned by the setup calls in onViewCreated. The observers
     * read them, so those setup calls must run before observeViewModel.
     */
    private lateinit var searchViewController: SearchViewController
    private lateinit var stateToolbarController : DateRangeToolbarStatus
    private lateinit var overlayAdapter : MapOverlayPagerAdapter
    // endregion

    private var loadingCount : Int = 0
    /**
     * Holds the connection-monitor subscription. It is created in onResume and disposed in
     * onPause.
     */
    private var mapSubscription : Disposable? = null
    /**
     * Passed to the permission helper, which receives the same code back through
     * onRequestPermissionsResult.
     */
    private val locationRequestCode = 1000
    /**
     * Passed straight to setMargins as the bottom margin, so it is in pixels.
     */
    protected abstract val toolbarBottomMargin : Int
    protected abstract fun createOverlayFactory() : CellHandler

    /**
     * Listens for the local "MapTypeUpdated" broadcast. It is registered in onViewCreated and
     * unregistered in onDestroy, and a broadcast received before the map exists has no effect.
     */
    private val mapTypeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val mapType = IntentExtras.getMapType(intent)
            googleMap?.setMapType(mapType)
        }
    }

    /**
     * Each of the three cell callbacks first hides the keyboard and then forwards the item:
     * selected asks the view model to locate it, tapped shows it, and focused marks it selected.
     */
    override fun onCellSelected(item : MapDrawableItem) {
        dismissDialog()
        viewModel.onItemLocateRequested(item)
    }

    override fun onCellTapped(item : MapDrawableItem) {
        dismissDialog()
        viewModel.showItem(item)
    }

    override fun onCellFocused(item : MapDrawableItem) {
        dismissDialog()
        viewModel.setSelectedItem(item)
    }

    /**
     * A plain map click clears the selection. A cluster position is passed on as a map click at
     * that coordinate.
     */
    override fun onMapClicked() {
        viewModel.onClearClicked()
    }

    override fun onClusterPositionSelected(position: LatLng) {
        viewModel.onMapClicked(position)
    }

    override fun onItemSelected(item : MapDrawableItem) {
        viewModel.selectItem(item)
    }

    /**
     * Appended as the last child of the root LinearLayout, so it is laid out after the views
     * already there.
     */
    protected fun addOverlayView(item : View) {
        requireView().findViewById<LinearLayout>(ViewIds.machinesMapRootLayout).addView(item)
    }

    /**
     * Looks up the coordinator layout in the activity rather than in this fragment's view, and
     * does nothing if it is absent. Setting both alpha and GONE keeps it neither drawn nor laid
     * out.
     */
    private fun hideMapLayout() {
        val mapLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout) ?: return
        mapLayout.alpha = 0f
        mapLayout.visibility = View.GONE
    }

    /**
     * Only hides the soft keyboard, and does nothing once the fragment is detached from its
     * context.
     */
    private fun dismissDialog() {
        context?.also {
            KeyboardUtils.hideKeyboard(it, null)
        }
    }

    /**
     * loadingCount is a reference count of running loads. Example: two loads start (count 2), the
     * first ends (1, spinner stays), the second ends (0, spinner hidden). A false with no load
     * running takes the count to -1, and the reset to 0 keeps later counts correct.
     */
    private fun hideProgress() {
        loadingCount--
        if (loadingCount > 0) return

        loadingCount = 0
        requireView().findViewById<ProgressBar>(ViewIds.machinesMapProgressBar).visibility = View.INVISIBLE
        viewModel.setLoading(false)
    }

    /**
     * Mirrors showOverlayItems with an empty list. notifyDataSetChanged runs before
     * updateSelection so the selection is applied to the new, empty data.
     */
    private fun clearOverlays() {
        overlayAdapter.items = emptyList()
        overlayAdapter.selectedItem = null
        overlayAdapter.notifyDataSetChanged()
        overlayAdapter.updateSelection()
        requireView().findViewById<DynamicHeightViewPager>(ViewIds.machinesMapOverlayViewPager).visibility = View.INVISIBLE
    }

    private fun registerMapTypeReceiver() {
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(mapTypeReceiver, IntentFilter("MapTypeUpdated"))
    }

    /**
     * Taps on these buttons go to the view model, or to mapController once it exists. The settings
     * dialog gets the current map, which may still be null, plus false and an empty callback.
     */
    private fun setupClickListeners() {
        requireView().findViewById<Button>(ViewIds.searchCancelButton).setOnClickListener {
            viewModel.onSearchStopped()
        }
        requireView().findViewById<ImageButton>(ViewIds.machinesMapZoomInButton).setOnClickListener {
            mapController?.zoomIn()
        }
        requireView().findViewById<ImageButton>(ViewIds.machinesMapZoomOutButton).setOnClickListener {
            mapController?.zoomOut()
        }
        requireView().findViewById<ImageButton>(ViewIds.machinesMapSettingsButton).setOnClickListener {
            mapHelper.showMapSettings(requireContext(), googleMap, false, {})
        }
    }

    /**
     * The adapter is given the pager itself and this fragment as its listener.
     * createOverlayFactory is called again each time the view is created.
     */
    private fun setupOverlayPager() {
        overlayAdapter = MapOverlayPagerAdapter(requireContext(), requireView().findViewById(ViewIds.machinesMapOverlayViewPager), createOverlayFactory(), this)
        val pager = requireView().findViewById<DynamicHeightViewPager>(ViewIds.machinesMapOverlayViewPager)
        pager.adapter = overlayAdapter
    }

    /**
     * Every change to the query text goes to the view model, and returning true reports the change
     * as handled.
     */
    private fun setupSearchView() {
        val activity = activity
        val searchView = SearchViewController(activity,
            requireView().findViewById(ViewIds.searchView),
            requireView().findViewById(ViewIds.searchMatchesTextView)
        )

        searchView.setQueryListener(object : SearchViewController.SearchQueryListener {
            override fun onQueryChanged(newText: String): Boolean {
                viewModel.onSearchKeywordChanged(newText)
                return true
            }
        })

        searchViewController = searchView
    }

    /**
     * The cast requires the toolbar's parent to be a LinearLayout. Assigning the params back makes
     * the new margin take effect, and left, top and right margins are set to zero.
     */
    private fun setupStateToolbar() {
        val bar = requireView().findViewById<RelativeLayout>(ViewIds.stateToolbarLayout)
        val layoutParams = bar.layoutParams as LinearLayout.LayoutParams
        val bottomMargin = toolbarBottomMargin
        layoutParams.setMargins(0, 0, 0, bottomMargin)
        requireView().findViewById<RelativeLayout>(ViewIds.stateToolbarLayout).layoutParams = layoutParams

        stateToolbarController = DateRangeToolbarStatus(
            requireContext(),
            requireView().findViewById(ViewIds.stateToolbarLayout)
        )
    }

    /**
     * Undoes hideMapLayout by restoring full opacity and visibility.
     */
    private fun showMapLayout() {
        val mapLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout) ?: return
        mapLayout.alpha = 1f
        mapLayout.visibility = View.VISIBLE
    }

    /**
     * Every call increments the count and shows the spinner, even when it is already visible.
     */
    private fun showProgress() {
        loadingCount++
        requireView().findViewById<ProgressBar>(ViewIds.machinesMapProgressBar).visibility = View.VISIBLE
        viewModel.setLoading(true)
    }

    /**
     * Replaces the pager contents and selection, then makes the pager visible.
     */
    private fun showOverlayItems(currentItem : MapDrawableItem?, items: List<MapDrawableItem>) {
        overlayAdapter.items = items
        overlayAdapter.selectedItem = currentItem
        overlayAdapter.notifyDataSetChanged()
        overlayAdapter.updateSelection()
        requireView().findViewById<DynamicHeightViewPager>(ViewIds.machinesMapOverlayViewPager).visibility = View.VISIBLE
    }

    /**
     * A new monitor is built on each resume, and the previous subscription was disposed in
     * onPause. OPEN hides the map layout, and any other state shows it.
     */
    private fun observeLocationState() {
        val monitor = ConnectionMonitor(requireActivity())
        // subscribe on the io scheduler, observe on the main thread
        mapSubscription = monitor.observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                if (it.state == ConnectionState.OPEN) {
                    hideMapLayout()
                } else {
                    showMapLayout()
                }
            }
    }

    /**
     * Removes the receiver registered in onViewCreated.
     */
    private fun unregisterMapTypeReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mapTypeReceiver)
    }

    // region ======== Fragment overrides ========
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.machines_map_fragment, container, false)

    /**
     * The receiver is removed here rather than in onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterMapTypeReceiver()
    }

    /**
     * Returns true for every item, including ids not matched here, so all menu selections count as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            R.id.toolbar_button_refresh -> viewModel.onRefresh()
            R.id.toolbar_button_search -> viewModel.onSearchStarted()
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        disposeSubscription()
    }

    /**
     * Clearing these makes the next onViewCreated request a new map and stops callbacks reaching a
     * map tied to the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        googleMap = null
        mapController = null
    }

    /**
     * Ends the connection-monitor subscription started in onResume.
     */
    private fun disposeSubscription() {
        mapSubscription?.dispose()
    }

    /**
     * Passes the result to the permission helper, which runs the callbacks given in
     * requestLocationPermission.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The map settings are reapplied on every resume. Before the map arrives, the getMapAsync
     * callback sets the toolbar flag itself.
     */
    override fun onResume() {
        super.onResume()
        observeLocationState()
        googleMap?.uiSettings?.isMapToolbarEnabled = false
        googleMap?.uiSettings?.isMyLocationButtonEnabled = false
    }

    /**
     * Order matters here. The controllers must exist before observeViewModel, because LiveData
     * that already holds a value delivers it as soon as it is observed. setSelectionState passes
     * the arguments on before resetMapState is called.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(requireView().findViewById(ViewIds.mainToolbar))
        setHasOptionsMenu(true)
        enableHomeButton()
        setupSearchView()
        setupStateToolbar()
        setupOverlayPager()
        registerMapTypeReceiver()
        setupClickListeners()
        observeViewModel()
        setSelectionState()
        viewModel.resetMapState()

        // The map is requested once per view. googleMap is cleared in onDestroyView, so each new
        // view requests its own map.
        if(googleMap == null) {
            // Throws if the layout's mapFragment is missing or is not a SupportMapFragment.
            val fragment = childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
            fragment.getMapAsync {
                googleMap = it
                // The default map type comes from stored preferences, and later changes arrive
                // through mapTypeReceiver.
                it?.mapType = preferences.getDefaultMapTypeValue()
                it.uiSettings.isMapToolbarEnabled = false
                mapController = MapController(requireContext(), it, this)

                // Called last, after mapController is set, so events the view model sends in
                // response can reach the controller.
                viewModel.onMapReady()
            }
        }
    }

    // endregion

    private fun observeViewModel() {
        // The current search keyword becomes the action bar title.
        viewModel.keywordLiveData.observe(viewLifecycleOwner) {
            setActionBarTitle(it)
        }

        // Null containers are ignored. The matches count shown is the number of items in the list.
        viewModel.itemsContainerLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                mapController?.setItems(it.mapDrawableItemsList, it.isNeedToFitAllMapDrawableItems)
                mapController?.enableMyLocation(it.isNeedToShowUserLocation)
                searchViewController.setMatchesCount(it.mapDrawableItemsList.size)
            }
        }
        // Only true counts as loading, so null and false both go to hideProgress.
        viewModel.loadingLiveData.observe(viewLifecycleOwner) {
            if (it == true) showProgress() else hideProgress()
        }
        viewModel.errorEvent.observe(viewLifecycleOwner) {
            activity?.let { act -> errorHandler.handleError(act, it, null) }
        }
        viewModel.noInternetEvent.observe(viewLifecycleOwner) {
            stateToolbarController.showNoConnectionStatus()
        }
        viewModel.noResultsEvent.observe(viewLifecycleOwner) {
            stateToolbarController.showNoDataStatus()
        }
        viewModel.loadingStartedEvent.observe(viewLifecycleOwner) {
            stateToolbarController.showDownloadingStatus()
        }
        viewModel.lastUpdatedEvent.observe(viewLifecycleOwner) {
            if (it != null) stateToolbarController.showDownloadedStatus(it)
        }
        // A location request event starts the runtime permission flow for fine location.
        viewModel.locationRequestEvent.observe(viewLifecycleOwner) {
            requestLocationPermission()
        }
        // In search mode the settings button and toolbar buttons are hidden and the search layout
        // is shown, and leaving search mode reverses this.
        viewModel.searchActiveLiveData.observe(viewLifecycleOwner) {
            if (it == true) {
                requireView().findViewById<ImageButton>(ViewIds.machinesMapSettingsButton).visibility = View.GONE
                requireView().findViewById<LinearLayout>(ViewIds.toolbarButtonsLayout).visibility = View.GONE
                requireView().findViewById<View>(ViewIds.searchLayout).visibility = View.VISIBLE
                searchViewController.show()
            } else {
                requireView().findViewById<ImageButton>(ViewIds.machinesMapSettingsButton).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.toolbarButtonsLayout).visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.searchLayout).visibility = View.GONE
                searchViewController.hide()
            }
        }
        viewModel.searchTextLiveData.observe(viewLifecycleOwner) {
            searchViewController.setPlaceholder(it)
        }
        // Opens navigation from the pair's source location to its destination.
        viewModel.locationPairEvent.observe(viewLifecycleOwner) {
            if (it != null) {
                AppSettings.openNavigation(requireContext(), it.sourceLocation, it.destinationLocation)
            }
        }
        // This and the next two observers pass non-null items to the map controller, and do
        // nothing before the map is ready.
        viewModel.itemSelectedEvent.observe(viewLifecycleOwner) {
            if (it != null) mapController?.moveToItem(it)
        }
        viewModel.selectedItemEvent.observe(viewLifecycleOwner) {
            if (it != null) mapController?.focusNearestItem(it)
        }
        viewModel.itemChangedEvent.observe(viewLifecycleOwner) {
            if (it != null) mapController?.selectItem(it)
        }
        // Shows a notice that the machine has no location, and its callback sends the same index
        // back as the focus index.
        viewModel.missingItemIndexEvent.observe(viewLifecycleOwner) {
            mapHelper.showNoMachineLocation(requireContext()) {
                viewModel.setFocusIndex(it)
            }
        }
        // The keyboard is hidden even when the container is null, and only a non-null container
        // updates the overlays.
        viewModel.overlayContainerEvent.observe(viewLifecycleOwner) {
            dismissDialog()
            if (it != null) {
                showOverlayItems(it.currentMapDrawableItem, it.mapDrawableItemsList)
            }
        }
        viewModel.clearEvent.observe(viewLifecycleOwner) {
            clearOverlays()
        }
        // Shares the focus index through the activity-scoped view model.
        viewModel.focusIndexEvent.observe(viewLifecycleOwner) {
            drawableViewModel.setSecondCount(it)
        }
    }

    /**
     * The first callback reloads the data. The second shows a location error, then reports no
     * results. The third offers to enable location services: its first action reports no results
     * and opens the app settings, and its other two only report no results.
     */
    private fun requestLocationPermission() {
        permissionHelper.requestPermissions(
            this,
            listOf(Manifest.permission.ACCESS_FINE_LOCATION),
            locationRequestCode,
            {
                viewModel.reload()
            }, {
                mapHelper.showLocationError(requireContext()) {
                    viewModel.onNoResults()
                }
            }, {
                mapHelper.showEnableLocationServices(requireContext(), {
                    viewModel.onNoResults()
                    AppSettings.openAppSettings(requireContext())
                }, {
                    viewModel.onNoResults()
                }, {
                    viewModel.onNoResults()
                })
            })
    }

    /**
     * Reads back what the companion's put methods stored and passes all three values to the view
     * model together.
     */
    private fun setSelectionState() {
        val itemId = readMapDrawableItemId(this)
        val isShowUserLocation = readShowUserLocation(this)
        val isLoadLocationFirst = readLoadUserLocationFirst(this)

        viewModel.setSelectionState(itemId, isShowUserLocation, isLoadLocationFirst)
    }
}
