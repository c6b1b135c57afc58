/*
 * Lists fleet machines in a RecyclerView and turns menu taps, search queries, row clicks,
 * date-range changes and filter-screen results into calls on a FleetManagerViewModel. That view
 * model's live data and events then drive the list, the progress bar, the status strip, the search
 * bar and navigation. Subclasses choose the OperationType passed to the view model, the trips
 * intent, the status strip's bottom margin and whether the home button shows. onViewCreated builds
 * the view helpers before registering observers, because those observers write to the lateinit
 * adapter and controllers. Connection monitoring runs only between onResume and onPause.
 */
package com.tortevio.unified.mvvm.common.fleetmanagermachineslist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.devicelowbattery.DeviceLowBatteryFragment
import com.tortevio.unified.view.base.BaseFragment

import app.devicelowbattery.DeviceLowBatteryListener
import app.devicelowbattery.DeviceLowBatteryLauncher
import app.fleet.machine.FleetIntentExtras
import app.fleet.machine.FleetManagerViewModel
import app.fleet.machine.MachineAdapter
import app.fleet.machine.MachineClickListener
import app.device.Device
import app.fleet2.Machine
import app.di.OperationType
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import app.machinefilter.MachineFilterContract
import app.mapoverlay2.IntSignalViewModel
import search.SearchViewController
import app.util.KeyboardUtils
import connection.ConnectionMonitor
import connection.ConnectionState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import daterangetoolbar.DateRangeToolbarStatus
import ui.daterangetoolbar.DateRangeToolbar
import ui.daterangetoolbar.DateRangeToolbarListener
import ui.daterangetoolbar.DateRangeToolbarType

import kotlinx.android.synthetic.main.fleet_manager_machines_list_fragment.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import java.util.Date

abstract class FleetManagerMachinesListFragment : BaseFragment(), MachineClickListener, DateRangeToolbarListener, DeviceLowBatteryListener {

    /**
     * Resolved lazily on first access, with the subclass's list type passed as its Koin parameter.
     */
    val machinesViewModel: FleetManagerViewModel by viewModel(parameters = { parametersOf(getListType()) })
    /**
     * Scoped to the host activity, so the machine index written in observeViewModel is visible to
     * other fragments of that activity that request the same view model.
     */
    val vehicleViewModel: IntSignalViewModel by activityViewModel()

    lateinit var fleetManagerMachinesListAdapter: MachineAdapter
    val errorHandler: ErrorHandler by inject()

    /**
     * Created in setupTalreLor inside talreLorLayout; shown or hidden by the view model's expanded
     * state.
     */
    lateinit var talreLorController: DateRangeToolbar
    private lateinit var stateToolbarController: DateRangeToolbarStatus
    lateinit var searchViewController: SearchViewController
    /**
     * Set on each resume and disposed on pause.
     */
    private var eventSubscription: Disposable? = null

    /**
     * Mirrors the view model's has-changes state and is exposed through isLowBatteryFilterEnabled;
     * it is not the value read from the arguments in onViewCreated.
     */
    private var lowBatteryFilterEnabled: Boolean = false

    protected abstract fun getListType(): OperationType
    protected abstract fun createTripsListIntent(): Intent

    /**
     * Applied in pixels as the bottom margin of stateToolbarLayout.
     */
    protected abstract fun getStatusBarBottomHeight(): Int

    protected abstract fun isQuickActionEnabled(): Boolean

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(toolbar_browse_devices)
        setHasOptionsMenu(true)

        if (isQuickActionEnabled()) {
            enableHomeButton()
        }

        setupRecyclerView()
        setupSearchView()
        setupStateToolbar()
        setupTalreLor()
        setupRefreshButton()
        setupTitleAndHints()

        observeViewModel()

        // Reads the flag written by setLowBatteryFilterEnabled, or false if there are no
        // arguments; it is handed to the view model before resetAndReload starts the first load.
        val lowBatteryFilterEnabled = readLowBatteryFilterEnabled(this)
        machinesViewModel.setFilterApplied(lowBatteryFilterEnabled)
        machinesViewModel.resetAndReload()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_filter_search_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns true for every item, matched or not, so selection never reaches the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            R.id.toolbar_button_filter -> machinesViewModel.publishFilterResult()
            R.id.toolbar_button_refresh -> machinesViewModel.refreshOverview()
            R.id.toolbar_button_search -> machinesViewModel.showFilterSheet()
        }
        return true
    }

    /**
     * Pairs with unsubscribeEvents in onPause, so at most one connection subscription is live
     * while resumed.
     */
    override fun onResume() {
        super.onResume()
        subscribeToEvents()
    }

    override fun onPause() {
        super.onPause()
        unsubscribeEvents()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fleet_manager_machines_list_fragment, container, false)

    /**
     * Each row callback closes the soft keyboard before passing the machine to the view model,
     * whose events then trigger navigation through observeViewModel.
     */
    override fun onEditMachine(machine: Machine) {
        hideSoftKeyboard()
        machinesViewModel.onMachineClicked(machine)
    }

    override fun onShowMachine(machine: Machine) {
        hideSoftKeyboard()
        machinesViewModel.onDeviceSelected(machine)
    }

    override fun onMapMachine(machine: Machine) {
        hideSoftKeyboard()
        machinesViewModel.selectMachineIndex(machine)
    }

    /**
     * Closing the low-battery sheet reloads the list.
     */
    override fun onDismissRequested(fragment: DeviceLowBatteryFragment) {
        machinesViewModel.reload()
    }

    override fun onReplaceRequested(fragment: DeviceLowBatteryFragment) {
    }

    /**
     * Date changes from the talreLor toolbar go straight to the view model.
     */
    override fun onDateRangeChanged(startDate: Date, endDate: Date) {
        machinesViewModel.setDateRange(startDate, endDate)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result of the machine filter screen
        if (requestCode == 321 &&
            resultCode == 1000) {
            val result = MachineFilterContract.getOutputFromIntent(data)
            machinesViewModel.applyFilter(result)
        }
    }

    /**
     * Looks up the view with id ViewIds.appBarLayout in the activity and does nothing if it is
     * absent; showCoordinatorLayout restores both alpha and visibility.
     */
    private fun hideCoordinatorLayout() {
        val coordinator: CoordinatorLayout? = requireActivity().findViewById(ViewIds.appBarLayout)

        if (coordinator != null) {
            coordinator.alpha = 0f
            coordinator.visibility = View.GONE
        }
    }

    /**
     * The separator and the date toolbar are toggled oppositely, so exactly one of them is
     * visible.
     */
    private fun hideTalreLor() {
        talreLorLayout.visibility = View.GONE
        view_machine_item_separator.visibility = View.VISIBLE
    }

    /**
     * Reverses showProgress, which made the list INVISIBLE so it kept its layout space.
     */
    private fun hideProgress() {
        progress_bar_machines.visibility = View.GONE
        recycler_view_machines.visibility = View.VISIBLE
    }

    private fun hideSoftKeyboard() {
        KeyboardUtils.hideKeyboard(context)
    }

    private fun observeViewModel() {

        // A null value is treated as false.
        machinesViewModel.getSingleSelectionLive().observe(viewLifecycleOwner, Observer {
            fleetManagerMachinesListAdapter.showMap = it ?: false
        })

        // A null value counts as collapsed.
        machinesViewModel.getExpandedLive().observe(viewLifecycleOwner, Observer {
            if (it != null && it) {
                showTalreLor()
            } else {
                hideTalreLor()
            }
        })

        // A null list is ignored, so the previous rows stay on screen; otherwise the whole adapter
        // is redrawn and, for example, three machines show a match count of 3.
        machinesViewModel.getMachinesLive().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                fleetManagerMachinesListAdapter.machines = it
                fleetManagerMachinesListAdapter.notifyDataSetChanged()

                searchViewController.setMatchesCount(it.size)
            }
        })

        machinesViewModel.getLoadingLive().observe(viewLifecycleOwner, Observer {
            if (it != null && it) {
                showProgress()
            } else {
                hideProgress()
            }
        })

        // Errors are dropped if the fragment is no longer attached to an activity.
        machinesViewModel.getErrorEvent().observe(viewLifecycleOwner, Observer {
            val activity = activity
            if (activity != null) {
                errorHandler.handleError(activity, it, null)
            }
        })

        // The event carries the machine and date range, which FleetIntentExtras adds to the
        // subclass intent before starting it from this fragment.
        machinesViewModel.getDetailNavigationEvent().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                val intent = createTripsListIntent()
                FleetIntentExtras.startFleetManager(intent, this, it.machine, null, it.startDate, it.endDate)
            }
        })

        // This fragment is passed as the listener, so dismissing the sheet ends in
        // onDismissRequested and a reload.
        machinesViewModel.getDeviceSelectedEvent().observe(viewLifecycleOwner, Observer { device ->
            DeviceLowBatteryLauncher
                    .show(requireActivity(), device, this)
        })

        // These four observers switch the status strip: no connection, no data, downloading after
        // a refresh completes, and downloaded with the last-updated value, which is skipped when
        // null.
        machinesViewModel.getNetworkErrorEvent().observe(viewLifecycleOwner, Observer {
            stateToolbarController.showNoConnectionStatus()
        })

        machinesViewModel.getEmptyStateEvent().observe(viewLifecycleOwner, Observer {
            stateToolbarController.showNoDataStatus()
        })

        machinesViewModel.getRefreshCompleteEvent().observe(viewLifecycleOwner, Observer {
            stateToolbarController.showDownloadingStatus()
        })

        machinesViewModel.getLastUpdatedEvent().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                stateToolbarController.showDownloadedStatus(it)
            }
        })

        // Opens the filter screen for a result, which arrives in onActivityResult.
        machinesViewModel.getFilterResultEvent().observe(viewLifecycleOwner, Observer {
            MachineFilterContract.startForResult(requireContext(), this, it)
        })

        machinesViewModel.getFilterSheetVisibleLive().observe(viewLifecycleOwner, Observer {
            if (it != null && it) {
                searchViewController.show()
            } else {
                searchViewController.hide()
            }
        })

        // A non-null index is forwarded to the activity-scoped view model.
        machinesViewModel.getSelectedIndexEvent().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                vehicleViewModel.setFirstCount(it)
            }
        })

        // Stores the flag, with null as false, and invalidates the options menu so the activity
        // rebuilds it.
        machinesViewModel.getHasChangesLive().observe(viewLifecycleOwner, Observer {
            lowBatteryFilterEnabled = it ?: false
            activity?.invalidateOptionsMenu()
        })
    }

    private fun setupRefreshButton() {
        // Closes the filter sheet through the view model, which then hides the search bar via
        // getFilterSheetVisibleLive.
        button_interface_refreshfleet_browse.setOnClickListener {
            machinesViewModel.hideFilterSheet()
        }
    }

    private fun setupTitleAndHints() {
        // The title and the placeholder are looked up by key through normalize.
        setActionBarTitle(normalize("vehicles"))
        searchViewController.setPlaceholder(normalize("machine_regnumber_name_search_placeholder"))
    }

    private fun setupTalreLor() {
        // A month-type date toolbar with no initial dates that reports changes to
        // onDateRangeChanged.
        talreLorController = DateRangeToolbar(requireContext(), DateRangeToolbarType.month, null, null,
                talreLorLayout, this)
    }

    private fun setupRecyclerView() {
        // The adapter is only assigned when the fragment has an activity, and the machines and
        // selection observers read it afterwards.
        val activity = activity
        if (activity != null) {
            fleetManagerMachinesListAdapter = MachineAdapter(activity, this)
            recycler_view_machines.layoutManager = LinearLayoutManager(activity)
            recycler_view_machines.adapter = fleetManagerMachinesListAdapter
        }
    }

    private fun setupSearchView() {
        searchViewController = SearchViewController(activity,
                searchView,
                searchMatchesTextView,
                fleet_manager_machines_list_content)
        // Every query change goes to setSearchKeyword, and returning true marks the query as
        // handled.
        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            override fun onQueryChanged(query: String): Boolean {
                machinesViewModel.setSearchKeyword(query)
                return true
            }
        })
    }

    private fun setupStateToolbar() {
        // The cast requires the strip's parent to be a LinearLayout; the margin is set before the
        // status controller is built on the strip.
        val lp = stateToolbarLayout.layoutParams as LinearLayout.LayoutParams
        lp.setMargins(0, 0, 0, getStatusBarBottomHeight())
        stateToolbarLayout.layoutParams = lp
        stateToolbarController = DateRangeToolbarStatus(requireContext(), stateToolbarLayout)
    }

    private fun showCoordinatorLayout() {
        val coordinator: CoordinatorLayout? = requireActivity().findViewById(ViewIds.appBarLayout)
        if (coordinator != null) {
            coordinator.alpha = 1f
            coordinator.visibility = View.VISIBLE
        }
    }

    private fun showTalreLor() {
        talreLorLayout.visibility = View.VISIBLE
        view_machine_item_separator.visibility = View.GONE
    }


    private fun showProgress() {
        recycler_view_machines.visibility = View.INVISIBLE
        progress_bar_machines.visibility = View.VISIBLE
    }

    private fun subscribeToEvents() {
        val activity = requireActivity()
        // Each resume creates a new monitor. Its stream is subscribed on the io scheduler and
        // observed on the main thread, so the view changes below run on the UI thread.
        val connectionMonitor = ConnectionMonitor(activity)

        eventSubscription = connectionMonitor.observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // An OPEN state hides the view with id ViewIds.appBarLayout, and any other
                    // state shows it again.
                    if (it.state == ConnectionState.OPEN) {
                        hideCoordinatorLayout()
                    } else {
                        showCoordinatorLayout()
                    }
                }
    }

    private fun unsubscribeEvents() {
        // Only disposes; the field keeps the disposed subscription until the next resume replaces
        // it.
        eventSubscription?.dispose()
    }

    companion object {

        private fun readLowBatteryFilterEnabled(fragment: Fragment): Boolean {
            // Missing arguments or a missing key both read as false.
            return fragment.arguments?.getBoolean("IS_LOW_BATTERY_DEVICES_FIlTER_ENABLED_KEY", false) ?: false
        }

        fun setLowBatteryFilterEnabled(fragment: Fragment, value: Boolean) {
            // Reuses an existing arguments bundle so its other entries survive, then assigns it
            // back to the fragment.
            val arguments = fragment.arguments ?: Bundle()
            arguments.putBoolean("IS_LOW_BATTERY_DEVICES_FIlTER_ENABLED_KEY", value)
            fragment.arguments = arguments
        }
    }

    /**
     * Holds the last has-changes value from the view model, and is false until the first emission.
     */
    fun isLowBatteryFilterEnabled(): Boolean = lowBatteryFilterEnabled
}
