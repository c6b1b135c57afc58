/*
 * Lists the user's fleet machines in a paged, searchable, pull-to-refresh RecyclerView and
 * switches between loader, list and empty-state layouts as FleetMachinesViewModel's LiveData
 * changes. onViewCreated builds the adapter and search controller and registers a local receiver
 * for machine updates sent by the details screen. It then attaches observers, passes the selected
 * machines from the intent and calls onScreenShown. Filter groups from the view model open the
 * machines filter screen, and onActivityResult feeds the returned groups back. While resumed, a
 * connection monitor shows or fades the activity's overlay, and two flags shape the toolbar menu
 * on each invalidation.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.myfleetmodule.myfleetmachineslist

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.viewModel

import app.myfleet.MyFleetMachineDetailsInputDataContainer
import app.fleet.MachineAdapter
import app.fleet.MachineListener
import app.fleet.FleetMachinesViewModel
import device.info.IntentExtras
import i18n.normalize
import connection.ConnectionMonitor
import connection.ConnectionState
import search.SearchViewController
import io.reactivex.disposables.Disposable
import app.errorhandling.ErrorHandler
import app.machines3.MachineGroup
import app.machines3.NoDataStateDataContainer
import app.myfleetnavigation.MyFleetNavigation
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import machines.FleetMachine
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MyFleetMachinesListFragment : BaseFragment(), MachineListener {

    /**
     * Synchronized lazy lookup in the fragment's Koin scope, so the ErrorHandler is fetched on the
     * first error, not at creation.
     */
    private val errorHandlerDelegate = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<ErrorHandler>() }

    /**
     * Created in setupRecyclerView only when an activity is attached; observers and callbacks that
     * use it must run after that.
     */
    lateinit var machinesListAdapter: MachineAdapter
    /**
     * Created in setupSearch; applyLocalizedTexts and the refreshing observer use it, so both must
     * come after setup.
     */
    lateinit var searchViewController: SearchViewController

    /**
     * Holds the connection subscription made in onResume so onPause can dispose it; each resume
     * replaces it.
     */
    private var disposable: Disposable? = null

    /**
     * Milliseconds for the overlay fade; the overlay is set to GONE when the fade ends.
     */
    private val animationDuration = 250L

    /**
     * Chooses the filled or plain filter icon in onPrepareOptionsMenu.
     */
    private var filterEnabled = false
    /**
     * Starts true, so the filter and search menu is inflated before the first empty-state result
     * arrives.
     */
    private var showFilterButton = true

    /**
     * Receives the machine broadcast by the details screen on the same action string and hands it
     * to the view model to update.
     */
    private val machineImageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val machine = IntentExtras.getMachine(intent)
            viewModel.updateMachine(machine)
        }
    }

    private val errorHandler: ErrorHandler by errorHandlerDelegate

    private val viewModel: FleetMachinesViewModel by viewModel()

    /**
     * Each observer is bound to the view lifecycle, so it stops with the view and is added again
     * when the view is recreated.
     */
    private fun observeViewModel() {
        viewModel.machinesLiveData.observe(viewLifecycleOwner) { machines ->
            onMachinesChanged(machines)
        }
        viewModel.resetEvent.observe(viewLifecycleOwner) { onMachinesRefreshed() }
        viewModel.refreshingLiveData.observe(viewLifecycleOwner) { loading ->
            onLoadingChanged(loading)
        }
        viewModel.loadingLiveData.observe(viewLifecycleOwner) { show ->
            onMachinesLoadingChanged(show)
        }
        viewModel.loadingEvent.observe(viewLifecycleOwner) { showLoading ->
            onNextPageLoadingChanged(showLoading)
        }
        viewModel.filtersActiveLiveData.observe(viewLifecycleOwner) { filtersActive ->
            onFilterEnabledChanged(filtersActive)
        }
        viewModel.emptyStateLiveData.observe(viewLifecycleOwner) { dataContainer ->
            onMachinesResultReceived(dataContainer)
        }
        viewModel.filterGroupsEvent.observe(viewLifecycleOwner) { groups ->
            onFilterGroupsReceived(groups)
        }
        viewModel.machineSelectedEvent.observe(viewLifecycleOwner) { data ->
            openMachineDetails(data)
        }
        viewModel.errorEvent.observe(viewLifecycleOwner) { error ->
            showError(error)
        }
    }

    private fun onMachinesChanged(machines: List<FleetMachine>) {
        // The whole list is redrawn after the data is replaced; no per-item change ranges are
        // sent.
        machinesListAdapter.setMachines(machines)
        machinesListAdapter.notifyDataSetChanged()
    }

    private fun onMachinesRefreshed() {
        machinesListAdapter.notifyDataSetChanged()
    }

    private fun openMachineDetails(data: MyFleetMachineDetailsInputDataContainer) {
        // Skipped when the fragment is detached, where requireContext would throw.
        if (activity != null) {
            MyFleetNavigation.startValraLioMachineDetailsForResult(requireContext(), this, data)
        }
    }

    private fun showError(error: Throwable) {
        activity?.let { errorHandler.handleError(it, error, null) }
    }

    /**
     * True fades the overlay and shows the search bar; false and null both hide the search bar.
     */
    private fun onLoadingChanged(loading: Boolean?) {
        if (loading == true) {
            fadeOutOverlay()
            searchViewController.show()
        } else {
            searchViewController.hide()
        }
    }

    private fun onMachinesLoadingChanged(show: Boolean?) {
        // Null is treated like false: the content is shown and any swipe-refresh spinner is
        // stopped.
        if (show == true) {
            showLoadingIndicator()
        } else {
            showMachinesContent()
        }
    }

    /**
     * Toggles the adapter's paging indicator, then redraws the whole list.
     */
    private fun onNextPageLoadingChanged(showLoading: Boolean) {
        if (showLoading) {
            machinesListAdapter.showLoading()
        } else {
            machinesListAdapter.hideLoading()
        }
        machinesListAdapter.notifyDataSetChanged()
    }

    private fun onFilterEnabledChanged(filtersActive: Boolean) {
        filterEnabled = filtersActive
        activity?.invalidateOptionsMenu()
    }

    /**
     * Example: isNoData true with isFilterEnabled true shows the filtered empty texts and keeps
     * the button. isNoData false hides the empty block and shows the list.
     */
    private fun onMachinesResultReceived(dataContainer: NoDataStateDataContainer) {
        if (dataContainer.isNoData) {
            showEmptyState(dataContainer.isFilterEnabled)
        } else {
            showErrorView()
        }
        // The menu is hidden only when the list is empty without an active filter
        showFilterButton = !dataContainer.isNoData || dataContainer.isFilterEnabled
        // Invalidation calls onCreateOptionsMenu and onPrepareOptionsMenu again, so the new flag
        // takes effect.
        activity?.invalidateOptionsMenu()
    }

    private fun onFilterGroupsReceived(groups: List<MachineGroup>) {
        // Opened for a result; onActivityResult reads groups only for request 10022.
        if (activity != null) {
            MyFleetNavigation.startValraLioMachinesFilterForResult(requireContext(), this, groups)
        }
    }

    private fun fadeOutOverlay() {
        // The overlay belongs to the activity layout; if the activity has none, nothing happens.
        val overlay = requireActivity().findViewById<CoordinatorLayout?>(ViewIds.overlay) ?: return

        // The alpha stays 0 after the fade, which is why showOverlay resets it to 1 before
        // showing.
        overlay.animate().alpha(0.0f).setDuration(animationDuration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    overlay.visibility = View.GONE
                }
            })
    }

    private fun showMachinesContent() {
        requireView().findViewById<RelativeLayout>(ViewIds.machinesContentLayout).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.machinesProgressBar).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
    }

    /**
     * Used when the result has data: hides the empty-state block and shows the list layout.
     */
    private fun showErrorView() {
        requireView().findViewById<LinearLayout>(ViewIds.noMachinesLayout).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.machinesListLayout).visibility = View.VISIBLE
    }

    private fun applyLocalizedTexts() {
        // Texts are looked up by key through normalize; the unfiltered empty-state pair set here
        // may later be replaced by showEmptyState.
        setActionBarTitle(normalize("my_fleet"))
        searchViewController.setPlaceholder(normalize("my_fleet_overview_search_placeholder"))
        requireView().findViewById<TextView>(ViewIds.noMachinesTitleTextView).text = normalize("my_fleet_no_machines_title")
        requireView().findViewById<TextView>(ViewIds.noMachinesDescriptionTextView).text = normalize("my_fleet_no_machines_description")
    }

    private fun registerMachineImageReceiver() {
        // Unregistering first keeps a repeated onViewCreated on the same instance from adding the
        // receiver twice.
        unregisterMachineImageReceiver()
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(machineImageReceiver, IntentFilter("MachineImageUpdated"))
    }

    /**
     * Called through MachineListener when the adapter wants the next page.
     */
    override fun onLoadMore() {
        viewModel.loadMoreMachines()
    }

    private fun setupListeners() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
            .setColorSchemeResources(R.color.StandardGoldColor)
        // Pull-to-refresh calls reloadMachines, while the retry button calls refresh instead.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener { onRefreshRequested() }
        requireView().findViewById<Button>(ViewIds.retryButton).setOnClickListener { v -> onRetryClicked(v) }
    }

    private fun onRefreshRequested() {
        this.viewModel.reloadMachines()
    }

    private fun onRetryClicked(v: View) {
        this.viewModel.refresh()
    }

    private fun setupRecyclerView() {
        // With no activity the adapter stays uninitialised, and any later adapter call throws.
        activity?.let {
            machinesListAdapter = MachineAdapter(it, this)
            requireView().findViewById<RecyclerView>(ViewIds.machinesRecyclerView).layoutManager = LinearLayoutManager(it)
            requireView().findViewById<RecyclerView>(ViewIds.machinesRecyclerView).adapter = machinesListAdapter
        }
    }

    private fun setupSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
            .setColorSchemeResources(R.color.StandardGoldColor)
    }

    private fun setupSearch() {
        searchViewController = SearchViewController(
            activity, requireView().findViewById<SearchView>(ViewIds.searchView),
            requireView().findViewById<TextView>(ViewIds.searchMatchesTextView),
            requireView().findViewById<MotionLayout>(ViewIds.searchMotionLayout)
        )
        // Every query change goes straight to the view model; returning true marks it handled.
        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            override fun onQueryChanged(query: String): Boolean {
                viewModel.setSearchKeyword(query)
                return true
            }
        })
    }

    private fun showOverlay() {
        val overlay = requireActivity().findViewById<CoordinatorLayout?>(ViewIds.overlay) ?: return

        overlay.alpha = 1.0f
        overlay.visibility = View.VISIBLE
    }

    private fun showLoadingIndicator() {
        requireView().findViewById<RelativeLayout>(ViewIds.machinesContentLayout).visibility = View.GONE
        requireView().findViewById<ProgressBar>(ViewIds.machinesProgressBar).visibility = View.VISIBLE
    }

    private fun showEmptyState(isFilterEnabled: Boolean) {
        requireView().findViewById<LinearLayout>(ViewIds.noMachinesLayout).visibility = View.VISIBLE
        if (isFilterEnabled) {
            requireView().findViewById<TextView>(ViewIds.noMachinesTitleTextView).text =
                normalize("my_fleet_no_machines_with_filter_title")
            requireView().findViewById<TextView>(ViewIds.noMachinesDescriptionTextView).text =
                normalize("my_fleet_no_machines_with_filter_description")
        } else {
            requireView().findViewById<TextView>(ViewIds.noMachinesTitleTextView).text = normalize("my_fleet_no_machines_title")
            requireView().findViewById<TextView>(ViewIds.noMachinesDescriptionTextView).text = normalize("my_fleet_no_machines_description")
        }
        requireView().findViewById<RelativeLayout>(ViewIds.machinesListLayout).visibility = View.GONE
    }

    private fun subscribeOverlayEvents() {
        // A new monitor is built on every resume. It is subscribed on the IO scheduler and
        // delivers results on the main thread, where the overlay views are changed.
        val connectionState = ConnectionMonitor(requireActivity())
            .observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        disposable = connectionState.subscribe { observed ->
            if (observed.state == ConnectionState.OPEN) {
                fadeOutOverlay()
            } else {
                showOverlay()
            }
        }
    }

    private fun unregisterMachineImageReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(machineImageReceiver)
    }

    private fun disposeOverlaySubscription() {
        // Stops overlay updates while paused; the disposed reference is overwritten at the next
        // resume.
        disposable?.dispose()
    }


    override fun onMachineSelected(machine: FleetMachine) {
        viewModel.onMachineClick(machine)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val machineGroups: List<MachineGroup>
        // Only request 10022 with result 202 applies groups; they are read from the result intent,
        // and a missing list becomes empty.
        if (requestCode == REQUEST_CODE_FILTER) {
            if (resultCode == RESULT_CODE_FILTER) {
                machineGroups = MyFleetNavigation.getFleetBrinoRelGroups(data).orEmpty()
                viewModel.setFilterGroups(machineGroups)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first so each invalidation rebuilds from the flag; when the flag is false the
        // toolbar has none of these items.
        menu.clear()
        if (showFilterButton) {
            inflater.inflate(R.menu.toolbar_items_filter_search, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.my_fleet_machines_list_layout, container, false)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // The receiver registered in onViewCreated is removed only here, when the fragment is
        // destroyed.
        unregisterMachineImageReceiver()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            // The filter and search buttons only notify the view model; any screen change arrives
            // through the observed events.
            R.id.toolbar_button_filter -> viewModel.publishFilterGroups()
            R.id.toolbar_button_search -> viewModel.startRefresh()
        }
        // Returns true for every item, so the selection is never passed on to other handlers.
        return true
    }

    override fun onPause() {
        super.onPause()
        disposeOverlaySubscription()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Null when the menu was not inflated because showFilterButton was false.
        val filterMenuItem = menu.findItem(R.id.toolbar_button_filter)
        if (filterEnabled) {
            filterMenuItem?.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter_enabled))
        } else {
            filterMenuItem?.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter))
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, so the connection overlay is watched only while the fragment is
        // resumed.
        subscribeOverlayEvents()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the adapter and search controller must exist before applyLocalizedTexts
        // and the observers use them.
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        enableHomeButton()
        setHasOptionsMenu(true)
        setupRecyclerView()
        setupSearch()
        setupSwipeRefresh()
        applyLocalizedTexts()
        setupListeners()
        registerMachineImageReceiver()
        observeViewModel()

        // Read from the hosting activity's intent; setSelectedMachines must run before
        // onScreenShown.
        val valraLioMachinesListInput =
            MyFleetNavigation.getValraLioMachinesListInput(activity?.intent)
        viewModel.setSelectedMachines(valraLioMachinesListInput)
        viewModel.onScreenShown()
    }

    companion object {
        /**
         * Request code for the machines filter screen; 202 is the only result code on which groups
         * are read back.
         */
        private const val REQUEST_CODE_FILTER = 10022
        private const val RESULT_CODE_FILTER = 202
    }
}
