/*
 * Lists machines for the driver light flow, with search, filter and refresh actions in the
 * toolbar. MachineListViewModel drives the screen through LiveData. The machine list fills the
 * adapter and the search match count, the loading streams swap the progress bar and content, and
 * events open dialogs, the permission request or the settings screen. Adapter callbacks arrive
 * through MachineActionListener: a check-in request passes a confirmation dialog before
 * selectMachine, and the resulting machineSelectedEvent opens settings. Between onResume and
 * onPause, a connection subscription hides the activity's coordinator layout while the state is
 * OPEN and shows it otherwise.
 */
package com.tortevio.unified.mvvm.driverlightmodule.machineslist

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import connection.ConnectionMonitor
import connection.ConnectionState
import app.driver.dialog.DriverDialogs
import app.errorhandling.ErrorHandler
import app.fleet2.MachineWithPosition
import app.i18n.normalize
import app.mapoverlay2.IntSignalViewModel
import app.map.dialog.MapDialogs
import app.mapping.hasValidId
import app.mapping.nameSummary
import search.SearchViewController
import app.util.AppSettings
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import driverlight.ui.DriverLightNavigator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import machines.nearby.MachineActionListener
import machines.nearby.MachineAdapter
import machines.nearby.MachineListViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import permissions.PermissionRequester
import io.reactivex.schedulers.Schedulers

class DriverLightMachinesListFragment : BaseFragment(), MachineActionListener {
    val errorHandler: ErrorHandler by inject()
    private val settingsStore: MapDialogs by inject()
    val dialogHelper: DriverDialogs by inject()
    val permissionRequester: PermissionRequester by inject()
    /**
     * Both lateinit fields are created in onViewCreated before observeViewModel, since the list
     * and overlay observers use them.
     */
    lateinit var searchViewController: SearchViewController
    lateinit var garmeTiaMachinesListAdapter: MachineAdapter
    /**
     * Written by onFilterStateChanged and read by onPrepareOptionsMenu to choose the filter icon.
     */
    private var filterEnabled = false
    /**
     * Passed to PermissionRequester with the location request; every permission result is
     * forwarded to the requester in onRequestPermissionsResult.
     */
    private val locationRequestCode = 1000
    /**
     * Created on each onResume and disposed on each onPause, so only one connection subscription
     * runs while the fragment is resumed.
     */
    private var machinesSubscription: Disposable? = null

    val viewModel: MachineListViewModel by viewModel()
    val navigator: IntSignalViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.driver_light_machines_list_fragment, container, false)

    private fun observeViewModel() {
        viewModel.machinesData.observe(viewLifecycleOwner, ::onMachinesListChanged)
        viewModel.rideStatusLiveData.observe(viewLifecycleOwner, ::onAdapterLoadingChanged)

        // loadingLive and locationLoadingLive drive the same progress and content views, so the
        // latest emission from either decides what is shown. For example, loading true followed by
        // location false shows the content.
        viewModel.loadingLive.observe(viewLifecycleOwner, ::onLoadingChanged)
        viewModel.locationLoadingLive.observe(viewLifecycleOwner, ::onRefreshingChanged)
        viewModel.errorEvent.observe(viewLifecycleOwner, ::onErrorOccurred)
        viewModel.noLocationEvent.observe(viewLifecycleOwner, ::onShowLocationDialog)
        viewModel.refreshEvent.observe(viewLifecycleOwner, ::onRequestLocationPermission)
        viewModel.machineSelectedEvent.observe(viewLifecycleOwner, ::onMachineSelectedEvent)
        viewModel.overlayVisibleLive.observe(viewLifecycleOwner, ::onSearchLoadingChanged)

        viewModel.messageLive.observe(viewLifecycleOwner, ::onEmptyMessageChanged)
        viewModel.filterActiveLive.observe(viewLifecycleOwner, ::onFilterStateChanged)
    }


    private fun onMachineSelectedEvent(machine: MachineWithPosition?) {
        machine?.let{
            // A null event value is ignored; otherwise the settings screen opens from this
            // fragment with the flag false.
            DriverLightNavigator.openSettingsFromFragment(activity,this,it,false)
        }
    }

    private fun onSearchLoadingChanged(v: Boolean?) {
        if (v == true) {
            searchViewController.show()
        } else {
            searchViewController.hide()
        }
    }

    private fun onMachinesListChanged(machines: List<MachineWithPosition>?) {
        machines?.let {
            // The adapter's list is replaced whole and fully redrawn, and the search controller
            // receives the new size as its match count, so 12 machines give 12.
            garmeTiaMachinesListAdapter.machines = it
            garmeTiaMachinesListAdapter.notifyDataSetChanged()
            searchViewController.setMatchesCount(it.size)
        }
    }

    private fun onEmptyMessageChanged(message: String?) {
        // A non-empty message is shown in the empty-list text view; null or empty hides the view
        // but leaves its old text.
        if (message != null && message.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.noMachinesTextView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.noMachinesTextView).text = message
        } else {
            requireView().findViewById<TextView>(ViewIds.noMachinesTextView).visibility = View.GONE
        }
    }

    private fun onFilterStateChanged(enabled: Boolean?) {
        filterEnabled = enabled ?: false
        // invalidateOptionsMenu makes the menu be prepared again, and that is when the new filter
        // state changes the icon.
        activity?.invalidateOptionsMenu()
    }

    private fun onAdapterLoadingChanged(v: Boolean?) {
        // Only false hides the adapter's actions; true and null both show them.
        if (v == false) {
            garmeTiaMachinesListAdapter.showActions = false
        } else {
            garmeTiaMachinesListAdapter.showActions = true
        }
    }

    private fun onLoadingChanged(v: Boolean?) {
        if (v == true) {
            showProgress()
        } else {
            showContent()
        }
    }

    private fun onRefreshingChanged(v: Boolean?) {
        if (v == true) {
            showProgress()
        } else {
            showContent()
        }
    }

    private fun onErrorOccurred(throwable: Throwable?) {
        activity?.let { errorHandler.handleError(it, throwable, null) }
    }

    private fun onShowLocationDialog(v: Void?) {
        // The four callbacks map to clearSessionFlag, reloadAfterRefresh, opening the app settings
        // and reloadNearby. markPendingRefresh is called before the app settings open.
        dialogHelper.showLocationServiceDialog(
            requireContext(),
            onFirst = { viewModel.clearSessionFlag() },
            onSecond = { viewModel.reloadAfterRefresh() },
            onThird = {
                viewModel.markPendingRefresh()
                AppSettings.open(requireContext())
            },
            onFourth = { viewModel.reloadNearby() }
        )
    }

    private fun onRequestLocationPermission(v: Void?) {
        requestLocationPermission()
    }

    private fun requestLocationPermission() {
        // Asks only for fine location. A grant starts tracking, and both a rationale and a
        // permanent denial lead to retryLocation.
        permissionRequester.requestPermissions(
            fragment = this,
            permissionsList = listOf(Manifest.permission.ACCESS_FINE_LOCATION),
            REQUEST_CODE = locationRequestCode,
            onGranted = { viewModel.startLocationTracking() },
            onRationale = { viewModel.retryLocation() },
            onPermanentDenied = { viewModel.retryLocation() }
        )
    }

    private fun hideMapLayout() {
        // The coordinator layout is looked up in the activity, not in this fragment's view, and
        // nothing changes when it is absent. Both alpha and visibility are set, and showMapLayout
        // restores both.
        val coordinatorLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.mainCoordinatorLayout) ?: return
        coordinatorLayout.alpha = 0f
        coordinatorLayout.visibility = View.GONE
    }

    private fun showContent() {
        requireView().findViewById<ProgressBar>(ViewIds.machinesProgressBar).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.machinesContentLayout).visibility = View.VISIBLE
    }

    private fun showNoCarsMessage() {
        requireView().findViewById<TextView>(ViewIds.noMachinesTextView).text = normalize("no_cars_within_km")
    }

    private fun setupRefreshButton() {
        // The search close button only calls hideOverlay; the search controller itself is hidden
        // when overlayVisibleLive reports anything other than true.
        requireView().findViewById<Button>(ViewIds.searchCloseButton).setOnClickListener { onRefreshClicked(it) }
    }

    private fun onRefreshClicked(view: View) {
        viewModel.hideOverlay()
    }

    private fun setupRecyclerView() {
        activity?.let {
            garmeTiaMachinesListAdapter = MachineAdapter(it, this)
            val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.machinesRecyclerView)
            val linearLayoutManager = LinearLayoutManager(it)
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.adapter = garmeTiaMachinesListAdapter
        }
    }

    private fun setupSearchView() {
        searchViewController = SearchViewController(
            activity,
            requireView().findViewById<SearchView>(ViewIds.searchView),
            requireView().findViewById<TextView>(ViewIds.searchMatchesTextView),
            requireView().findViewById<MotionLayout>(ViewIds.searchMotionLayout)
        )
        searchViewController.setPlaceholder(normalize("machine_regnumber_name_search_placeholder"))
        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            // Each query change is sent to the view model, and returning true marks it as handled.
            override fun onQueryChanged(query: String): Boolean {
                viewModel.setSearchKeyword(query)
                return true
            }
        })
    }

    private fun showMapLayout() {
        val coordinatorLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.mainCoordinatorLayout) ?: return
        coordinatorLayout.alpha = 1f
        coordinatorLayout.visibility = View.VISIBLE
    }

    private fun showProgress() {
        // The content becomes INVISIBLE rather than GONE, so it keeps its space while the progress
        // bar shows.
        requireView().findViewById<RelativeLayout>(ViewIds.machinesContentLayout).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.machinesProgressBar).visibility = View.VISIBLE
    }

    // Hides the activity's coordinator layout while the monitored state is OPEN.
    private fun observeDrawerState() {
        val connectionMonitor = ConnectionMonitor(requireActivity())
        machinesSubscription = connectionMonitor.observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (it.state == ConnectionState.OPEN) hideMapLayout() else showMapLayout() }
    }

    private fun disposeDrawerSubscription() {
        machinesSubscription?.dispose()
    }

    fun selectMachine(machine: MachineWithPosition) {
        viewModel.selectMachine(machine)
    }

    override fun onMachineSelected(machine: MachineWithPosition) {
        // Tapping a machine only passes its machineId to the shared IntSignalViewModel through
        // setFirstCount; it does not select the machine.
        navigator.setFirstCount(machine.machineId)
    }

    override fun onCheckInRequested(machine: MachineWithPosition) {
        // A machine with a valid id and a driver name first asks to log that driver out, and with
        // a valid id but no driver name nothing happens. Any other machine gets the set-as-driver
        // dialog. Both dialogs call selectMachine only on confirm, and cancel does nothing.
        if (machine.hasValidId()) {
            machine.driverName?.let {
                dialogHelper.showLogoutCurrentDriverDialog(
                    context = requireContext(),
                    currentDriverName = it,
                    vehicleRegNum = machine.nameSummary,
                    onConfirm = { selectMachine(machine) },
                    onCancel = {}
                )
            }
        } else {
            dialogHelper.showSetAsDriverDialog(
                context = requireContext(),
                vehicleRegNum = machine.nameSummary,
                onConfirm = { selectMachine(machine) },
                onCancel = {}
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar is set before the title and home button, and the adapter and search
        // controller exist before observeViewModel registers observers that use them.
        // showNoCarsMessage sets the default empty text, and showRideStatus runs last, once the
        // observers are in place.
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        setActionBarTitle(normalize("vehicles"))
        enableHomeButton()
        setHasOptionsMenu(true)
        setupRecyclerView()
        setupSearchView()
        showNoCarsMessage()
        setupRefreshButton()
        observeViewModel()
        viewModel.showRideStatus()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        observeDrawerState()
        viewModel.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 20001 together with result code 2000 finishes the activity with
        // success; other results are ignored.
        if (requestCode == 20001 && resultCode == 2000)
        {
            DriverLightNavigator.finishWithSuccess(requireActivity())
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The filter item comes from the menu inflated in onCreateOptionsMenu, and its icon
        // follows filterEnabled.
        val menuItemFilter: MenuItem = menu.findItem(R.id.toolbar_button_filter)
        if(filterEnabled){
            menuItemFilter.setIcon(ContextCompat.getDrawable(requireContext(),R.drawable.icon_filter_enabled))
        }else{
            menuItemFilter.setIcon(ContextCompat.getDrawable(requireContext(),R.drawable.icon_filter))
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_filter_search_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }

            R.id.toolbar_button_filter -> {
                // isNearbyEnabled is passed as showDriverIdLightOption, and choosing that option
                // calls disableNearbyFilter. Busy, free and all map to assigned, unassigned and
                // all machines.
                dialogHelper.showFilterDialog(
                    context = requireContext(),
                    showDriverIdLightOption = viewModel.isNearbyEnabled(),
                    onDriverIdLight = { viewModel.disableNearbyFilter() },
                    onBusy = { viewModel.showAssignedMachines() },
                    onFree = { viewModel.showUnassignedMachines() },
                    onAll = { viewModel.showAllMachines() }
                )
            }

            R.id.toolbar_button_refresh -> {
                viewModel.resetSearch()
            }

            R.id.toolbar_button_search -> {
                viewModel.showOverlay()
            }
        }
        // Every item is reported as handled, including ones not matched above.
        return true
    }

    override fun onPause() {
        super.onPause()
        disposeDrawerSubscription()
    }

}
