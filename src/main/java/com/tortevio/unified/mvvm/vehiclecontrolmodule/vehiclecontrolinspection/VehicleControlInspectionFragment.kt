/*
 * Shows a searchable, filterable list of inspection bookings and drives it through a
 * fragment-scoped InspectionListViewModel, with an InspectionViewModel scoped to the activity.
 * onViewCreated sets up the toolbar, recycler view, search controller and observers, then reads a
 * filter type from the activity intent and requests the first page. The view model answers through
 * LiveData, which this fragment turns into adapter updates, progress visibility, the filter icon,
 * error handling and navigation. Toolbar items and row clicks are handed to the view model rather
 * than acted on directly, so most screen changes follow a LiveData emission.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspection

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
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.booking2.InspectionBooking
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import app.maintenance.dialogs.MaintenanceDialogs
import app.errorhandling.ErrorHandler
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import app.maintenance2.InspectionAdapter
import app.maintenance2.InspectionClickListener
import app.maintenance2.InspectionListViewModel
import app.maintenance2.VehicleMaintenanceInspectionsListContainer
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import search.SearchViewController
import app.i18n.normalize
import app.i18n.notifyWhenShownInFragmentsStack as notifyWhenShown
import app.i18n.popBackStack

class VehicleControlInspectionFragment : BaseFragment(), InspectionClickListener {

    /**
     * Fragment-scoped list view model whose LiveData feeds most of the callbacks below.
     */
    val viewModel by viewModel<InspectionListViewModel>()
    /**
     * Scoped to the hosting activity, so fragments of the same activity get the same instance; its
     * two events reload the list and pop the back stack here.
     */
    val inspectionViewModel by activityViewModel<InspectionViewModel>()

    /**
     * Resolved from Koin on first use rather than when the fragment is constructed.
     */
    val errorHandler: ErrorHandler by lazy { get() }
    val filterDialogs: MaintenanceDialogs by lazy { get() }

    /** Controller that receives search related events and updates UI accordingly. */
    lateinit var searchViewController: SearchViewController

    /**
     * List adapter
     */
    lateinit var vehicleControlInspectionAdapter: InspectionAdapter

    /**
     * Holds the last filterEnabledLiveData value so onPrepareOptionsMenu can pick the icon; false
     * until the first emission.
     */
    private var filterActive = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.vehicle_control_inspection_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(requireView().findViewById(ViewIds.toolbar))
        val actionBarTitle = normalize("inspection")
        setActionBarTitle(actionBarTitle)
        enableHomeButton()
        // Makes onCreateOptionsMenu and onPrepareOptionsMenu run for this fragment.
        setHasOptionsMenu(true)

        // Repeats the toolbar setup each time notifyWhenShown reports this fragment as shown in
        // the stack.
        notifyWhenShown {
            setupToolbar(requireView().findViewById(ViewIds.toolbar))
        }

        // Order matters: the adapter and search controller are lateinit and must exist before
        // observers deliver data to onSearchResults or showFilterLiveData.
        setupRecyclerView()
        setupSearch()
        bindClickListeners()
        observeViewModels()

        // The filter type comes from the host activity's intent and is set before loadFirstPage,
        // so the view model has it when the first page is requested.
        val filterType = VehicleControlNavigation.Navigator.getMachineMaintenanceStatus(activity?.intent)
        viewModel.setFilterType(filterType)
        viewModel.loadFirstPage()
    }

    private fun bindClickListeners() {
        requireView().findViewById<Button>(ViewIds.addButton).setOnClickListener(::onAddClicked)
    }

    /**
     * Listener that is called when add button is clicked.
     */
    private fun onAddClicked(view: View) {
        viewModel.hideFilter()
    }

    private fun observeViewModels() {
        viewModel.inspectionsLiveData.observe(viewLifecycleOwner, ::onSearchResults)
        viewModel.loadingLiveData.observe(viewLifecycleOwner, ::onLoadingStateChanged)
        viewModel.filterEnabledLiveData.observe(viewLifecycleOwner, ::onFilterActiveChanged)
        viewModel.errorEvent.observe(viewLifecycleOwner, ::onError)
        viewModel.refreshEvent.observe(viewLifecycleOwner, ::onNavigateRequested)
        viewModel.scrollPositionEvent.observe(viewLifecycleOwner, ::onItemNavigationRequested)
        // Only true shows the search bar; null and false both hide it.
        viewModel.showFilterLiveData.observe(viewLifecycleOwner) { show -> if (show == true) searchViewController.show() else searchViewController.hide() }
        // Both activity-level events lead to the same reload and back-stack pop.
        inspectionViewModel.serviceReportEvents.observe(viewLifecycleOwner, ::onRefreshRequested)
        inspectionViewModel.inspectionBookEvents.observe(viewLifecycleOwner, ::onRetryRequested)
    }

    private fun onSearchResults(data: VehicleMaintenanceInspectionsListContainer?) {
        // A null container is ignored, leaving the current list and counter in place.
        data?.let {
            // Set available data to recycler view and update recycler view content.
            vehicleControlInspectionAdapter.inspections = data.vehicleMaintenanceInspectionsList
            // The whole list is redrawn because the adapter's list is replaced, not edited.
            vehicleControlInspectionAdapter.notifyDataSetChanged()

            // Update records counter.
            val count = data.vehicleMaintenanceInspectionsList.size
            // The counter shows the size of the list just set, e.g. 12 bookings gives 12.
            searchViewController.setMatchesCount(count)

            // Only containers flagged shouldScrollToTop reset the position; other updates keep the
            // current scroll.
            if (data.shouldScrollToTop) {
                val layoutManager = requireView().findViewById<RecyclerView>(ViewIds.inspectionsRecyclerView).layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // Offset 0 puts item 0 flush with the top edge; a layout manager of another
                    // kind skips this step.
                    layoutManager.scrollToPositionWithOffset(0, 0)
                }
            }
        }
    }

    /**
     * Triggered by serviceReportEvents: reloads the list, then pops the back stack; the Void
     * payload is unused.
     */
    private fun onRefreshRequested(nothing: Void?) {
        viewModel.refreshInspections()
        popBackStack()
    }

    /**
     * Same steps as onRefreshRequested, triggered by inspectionBookEvents instead.
     */
    private fun onRetryRequested(nothing: Void?) {
        viewModel.refreshInspections()
        popBackStack()
    }

    private fun onLoadingStateChanged(isLoading: Boolean?) {
        // Null counts as not loading, so the list is shown.
        if (isLoading == true) {
            showProgress()
        } else {
            showList()
        }
    }

    private fun onFilterActiveChanged(filterActive: Boolean?) {
        // Null is treated as no active filter; invalidating the menu makes onPrepareOptionsMenu
        // run again with the new value.
        this.filterActive = filterActive ?: false
        // Rebuild options menu to update filter state.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Listener that is used called when error happens.
     */
    private fun onError(throwable: Throwable?) {
        // Skipped while detached, since handleError is given the activity; the third argument is
        // passed as null.
        activity?.let { errorHandler.handleError(it, throwable, null) }
    }

    /**
     * Callback that is called when activity has to be shown.
     */
    private fun onNavigateRequested(nothing: Void?) {
        // Navigation is only attempted while the fragment has an activity.
        if (activity != null) {
            VehicleControlNavigation.Navigator.openSetupInspectionMachinesList(this)
        }
    }

    /**
     * Callback that is called when activity has to be shown.
     *
     * @param position item position of search results
     */
    private fun onItemNavigationRequested(position: Int?) {
        // A null position is ignored; otherwise the emitted value is passed on unchanged.
        position?.let { VehicleControlNavigation.Navigator.openInspectionDetails(this, it) }
    }

    private fun setupSearch() {
        val activity = activity
        val searchView = requireView().findViewById<SearchView>(ViewIds.searchView)
        val recordsCountLabel = requireView().findViewById<TextView>(ViewIds.searchMatchesTextView)
        val motionLayout = requireView().findViewById<MotionLayout>(ViewIds.searchMotionLayout)
        // The controller drives the search view, matches label and motion layout found in this
        // fragment's view.
        searchViewController = SearchViewController(activity, searchView, recordsCountLabel, motionLayout)
        searchViewController.setPlaceholder(normalize("machine_regnumber_name_search_placeholder"))
        // Every query change is forwarded to viewModel.search; returning true marks it as handled.
        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            override fun onQueryChanged(query: String): Boolean {
                viewModel.search(query)
                return true
            }
        })
    }

    /**
     * Sets up recycler view to be used to show search results.
     */
    private fun setupRecyclerView() {
        val activity = activity
        // Without an activity neither the adapter nor the layout manager is set here.
        if (activity != null) {
            // Initialize adapter.
            vehicleControlInspectionAdapter = InspectionAdapter(activity, this)

            // Create linear layout manager that will disply records in rows.
            requireView().findViewById<RecyclerView>(ViewIds.inspectionsRecyclerView).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(ViewIds.inspectionsRecyclerView).adapter = vehicleControlInspectionAdapter
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items from being added twice if the menu already holds entries.
        menu.clear()
        inflater.inflate(R.menu.toolbar_items_filter_search_add, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val filterItem = menu.findItem(R.id.toolbar_button_filter)
        // Chooses the icon from the stored filterActive value.
        if (filterActive) {
            filterItem.icon = ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter_enabled)
        } else {
            filterItem.icon = ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter)
        }

        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // Home behaves like the system back button.
            android.R.id.home -> {
                activity?.onBackPressed()
            }
            R.id.toolbar_button_search -> {
                // The search item does not open the bar itself; the bar opens only when
                // showFilterLiveData then emits true.
                viewModel.showFilter()
            }
            R.id.toolbar_button_filter -> {
                // Each of the five lambdas maps one choice in the status dialog to a view model
                // call, the last one clearing the filter.
                filterDialogs.showInspectionStatusFilter(requireContext(),
                        { viewModel.filterOverdue() },
                        { viewModel.filterUpcoming() },
                        { viewModel.filterUpcomingBooking() },
                        { viewModel.filterBookingPassed() },
                        { viewModel.clearFilter() }
                )
            }
            R.id.toolbar_button_add -> {
                viewModel.requestRefresh()
            }
            else -> {
            }
        }
        // Returns true for every item, unknown ids included, so none is passed on for further
        // handling.
        return true
    }

    /**
     * Hides list and shows loading indicator.
     */
    private fun showProgress() {
        // INVISIBLE keeps the list's layout space while the spinner is shown.
        requireView().findViewById<RecyclerView>(ViewIds.inspectionsRecyclerView).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.inspectionsProgressBar).visibility = View.VISIBLE
    }

    /**
     * Hides loading indicator and shows list.
     */
    private fun showList() {
        requireView().findViewById<RecyclerView>(ViewIds.inspectionsRecyclerView).visibility = View.VISIBLE
        // GONE removes the spinner from the layout entirely once loading ends.
        requireView().findViewById<ProgressBar>(ViewIds.inspectionsProgressBar).visibility = View.GONE
    }

    override fun onInspectionClicked(vehicleMaintenanceInspection: InspectionBooking) {
        // Clicks go to the view model; details open only when scrollPositionEvent emits a
        // position.
        viewModel.scrollToInspection(vehicleMaintenanceInspection)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload the list when the started screen reports its result code.
        if (requestCode == 11000 && resultCode == 11001) {
            // Runs only when both the request and the result code match; any other result leaves
            // the list as it is.
            viewModel.refreshInspections()
        }
    }

    /**
     * Only delegates to the superclass; the observers above end with viewLifecycleOwner.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
