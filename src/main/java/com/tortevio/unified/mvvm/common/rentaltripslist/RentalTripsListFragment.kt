/*
 * Shows a date-ranged list of rental trips with per-type totals, a selection summary and a
 * filter/add toolbar menu, as a thin view layer over TripsViewModel. onViewCreated builds the
 * views, attaches LiveData observers and then restores state from the activity intent. From then
 * on, each view-model change reaches a small handler that toggles visibility, rebinds the
 * TripsAdapter or rebuilds the options menu. User input flows the other way: adapter callbacks,
 * the DateRangeToolbar listener, menu items, swipe-to-refresh and the select-all button all call
 * view-model methods. The fields filterActive, tripFilter and addMenuVisible carry state from the
 * observers to the menu callbacks, and firstResume chooses between a first load and a later
 * resume.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.common.rentaltripslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import app.format.DistanceFormatter
import app.journal.entity.Trip
import app.machines3.MachineGroup2
import app.machines3.NameType
import app.rentaltrip.RentalTripDetailsInputDataContainer as MeldeLorDetailsInput
import app.rentaltrip.navigation.DateEventViewModel
import app.rentaltrip.navigation.RentalTripNavigation
import app.rentaltrip.navigation.RentalTripsListDataContainer
import app.rentaltrip.navigation.RentalTripsListTripsHeaderContainer
import app.rentaltrip.navigation.RentalTripsListSelectedTripsContainer as SelectedTripsContainer
import app.rentaltrip.navigation.TripsViewModel
import app.trips4.TripFilterMode
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import dialogs.DialogHost
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import trips.TripActionListener
import trips.TripCellDelegate
import trips.TripsAdapter
import ui.daterangetoolbar.DateRangeToolbar
import ui.daterangetoolbar.DateRangeToolbarListener
import ui.daterangetoolbar.DateRangeToolbarType
import java.util.Date
import kotlin.LazyThreadSafetyMode

class RentalTripsListFragment : BaseFragment(), TripActionListener, DateRangeToolbarListener {
    /**
     * Resolved from the Koin scope on first access, not at construction, so the fragment must be
     * attached before errors are handled.
     */
    val errorHandler: ErrorHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<ErrorHandler>() }
    val filterDialog: DialogHost by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<DialogHost>() }
    /**
     * Scoped to this fragment, so the trip list state lives as long as the fragment instance, not
     * the activity.
     */
    val tripsViewModel: TripsViewModel by viewModel(ownerProducer = { this })
    /**
     * Scoped to the activity, so its dateEvent is shared with anything else in the same activity
     * that asks for a DateEventViewModel.
     */
    val summaryViewModel: DateEventViewModel by viewModel(ownerProducer = { requireActivity() })

    /**
     * Assigned in initTalreLor and read by onDateSelected, so it must be set before the observers
     * start.
     */
    lateinit var talreLorController: DateRangeToolbar
    internal lateinit var tripsListAdapter: TripsAdapter

    /**
     * Derived from tripFilter in onFilterTypeChanged and read by onPrepareOptionsMenu to pick the
     * filter icon.
     */
    private var filterActive = false
    /**
     * Read by onCreateOptionsMenu; while false the menu stays empty, with no filter or add item.
     */
    private var addMenuVisible = false
    private var tripFilter = TripFilterMode.all
    private var firstResume = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rental_trips_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar: Toolbar = requireView().findViewById(ViewIds.toolbar)
        setupToolbar(toolbar)
        enableHomeButton()
        setHasOptionsMenu(true)
        bindLabels()
        // The recycler view and the date toolbar must be set up before observeViewModel, because
        // the observers use the lateinit tripsListAdapter and talreLorController.
        initRecyclerView()
        initTalreLor()
        setRefreshColors()
        setupClickListeners()
        observeViewModel()
        // Restoring state runs after the observers are attached, so the values it produces are
        // delivered straight to the views.
        val intent = activity?.intent
        val data = RentalTripNavigation.getRentalTripsListData(intent)
        tripsViewModel.restoreState(data)
        tripsViewModel.updateTitle()
    }

    private fun bindLabels() {
        // Static captions are localized here; workTripsText and privateTripsText are later
        // overwritten by onTotalsChanged with the count strings.
        requireView().findViewById<TextView>(ViewIds.noTripsText).text = "rental_trips_list_no_trips_add".normalize()
        requireView().findViewById<TextView>(ViewIds.totalDistanceLabel).text = "total_distance".normalize()
        requireView().findViewById<TextView>(ViewIds.selectedLabel).text = "selected".normalize()
        requireView().findViewById<TextView>(ViewIds.workTripsText).text = "work_trip".normalize()
        requireView().findViewById<TextView>(ViewIds.privateTripsText).text = "private_trip".normalize()
    }

    private fun setupClickListeners() {
        requireView().findViewById<Button>(ViewIds.selectAllButton).setOnClickListener { onTripButtonClick(it) }
        // Pull-to-refresh only asks for a reload; the spinner is stopped in hideLoading once
        // loading ends.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener { onRefreshTrips() }
    }

    private fun onTripButtonClick(view: View) {
        tripsViewModel.toggleSelectAll()
    }

    private fun onRefreshTrips() {
        tripsViewModel.reloadTrips()
    }

    private fun initTalreLor() {
        // Starts in month mode with both dates set to now; passing this as listener routes range
        // changes back to onDateRangeChanged.
        talreLorController = DateRangeToolbar(
            requireContext(),
            DateRangeToolbarType.month,
            Date(),
            Date(),
            requireView().findViewById<LinearLayout>(ViewIds.talreLorLayout),
            this
        )
    }

    private fun setRefreshColors() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setColorSchemeResources(R.color.StandardGoldColor)
    }

    private fun initRecyclerView() {
        activity?.let { activity ->
            tripsListAdapter = TripsAdapter(activity, TripCellDelegate(), this)
            requireView().findViewById<RecyclerView>(ViewIds.tripsRecyclerView).let { recyclerView ->
                recyclerView.layoutManager = LinearLayoutManager(activity)
                recyclerView.adapter = tripsListAdapter
            }
        }
    }

    private fun showContent() {
        requireView().findViewById<LinearLayout>(ViewIds.tripsContentLayout).visibility = View.VISIBLE
    }

    private fun showLoading() {
        // Loading dims the content to a quarter opacity and disables it rather than hiding it, and
        // makes the empty-state text INVISIBLE so the layout keeps its space.
        requireView().findViewById<ProgressBar>(ViewIds.tripsProgressBar).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.tripsContentLayout).run {
            alpha = 0.25f
            isEnabled = false
        }
        requireView().findViewById<TextView>(ViewIds.noTripsText).visibility = View.INVISIBLE
    }

    private fun showSelsaTix() {
        requireView().findViewById<View>(ViewIds.selectionSummaryView).visibility = View.VISIBLE
    }

    private fun observeViewModel() {
        // Each observer uses viewLifecycleOwner, so updates stop when the view is destroyed and
        // resume on a new view without duplicate registrations.
        tripsViewModel.title.observe(viewLifecycleOwner, this::onTitleChanged)
        tripsViewModel.trips.observe(viewLifecycleOwner, this::onTripsLoaded)
        tripsViewModel.refreshEvent.observe(viewLifecycleOwner, this::onTripsChanged)
        tripsViewModel.allSelected.observe(viewLifecycleOwner, this::onHeaderTickChanged)
        tripsViewModel.tripCounts.observe(viewLifecycleOwner, this::onTotalsChanged)
        tripsViewModel.filterPrivate.observe(viewLifecycleOwner, this::onAllowEditChanged)
        // The wiring is by value: sortAscending drives showCounts, showRental drives workMode,
        // showDistance drives summaryVisible, sortOrder drives the adapter filter and
        // filterPrivate drives compact.
        tripsViewModel.sortAscending.observe(viewLifecycleOwner, this::onSelectionChanged)
        tripsViewModel.showRental.observe(viewLifecycleOwner, this::onHighlightChanged)
        tripsViewModel.showDistance.observe(viewLifecycleOwner, this::onMultiSelectChanged)
        tripsViewModel.sortOrder.observe(viewLifecycleOwner, this::onAdapterFilterChanged)
        tripsViewModel.filterType.observe(viewLifecycleOwner, this::onFilterTypeChanged)
        tripsViewModel.summary.observe(viewLifecycleOwner, this::onSummaryChanged)
        tripsViewModel.loading.observe(viewLifecycleOwner, this::onLoadingChanged)
        tripsViewModel.refreshing.observe(viewLifecycleOwner, this::onRefreshingChanged)
        tripsViewModel.emptyState.observe(viewLifecycleOwner, this::onNoTripsChanged)
        tripsViewModel.loadError.observe(viewLifecycleOwner, this::onError)
        tripsViewModel.openTripEvent.observe(viewLifecycleOwner, this::onOpenTripDetails)
        tripsViewModel.selectedDate.observe(viewLifecycleOwner, this::onDateSelected)
        tripsViewModel.reportEvent.observe(viewLifecycleOwner, this::onNavigate)
        tripsViewModel.editMode.observe(viewLifecycleOwner, this::onAddEnabledChanged)
        summaryViewModel.dateEvent.observe(viewLifecycleOwner, this::onSelectedDateChanged)
    }

    private fun onTitleChanged(title: String) = setActionBarTitle(title)

    /**
     * A null value leaves the adapter flag unchanged rather than resetting it.
     */
    private fun onSelectionChanged(show: Boolean?) = show?.let { tripsListAdapter.showCounts = it }

    private fun onHighlightChanged(highlight: Boolean?) = highlight?.let { tripsListAdapter.workMode = it }

    private fun onMultiSelectChanged(enabled: Boolean?) = enabled?.let { tripsListAdapter.summaryVisible = it }

    private fun onAdapterFilterChanged(value: NameType?) { tripsListAdapter.filter = value }

    private fun onFilterTypeChanged(filterType: TripFilterMode?) {
        // A null mode counts as all; for example workOnly sets filterActive true, and the menu
        // invalidation swaps in the enabled filter icon.
        tripFilter = filterType ?: TripFilterMode.all
        filterActive = tripFilter != TripFilterMode.all
        activity?.invalidateOptionsMenu()
    }

    private fun onSummaryChanged(summary: SelectedTripsContainer?) {
        summary?.run {
            // Only a non-empty selection shows the summary; for example three selected trips show
            // the count 3 and their formatted total distance. A null summary changes nothing.
            if (selectedTripsList.isNotEmpty()) {
                requireView().findViewById<TextView>(ViewIds.selectedDistanceText).text = DistanceFormatter.formatKilometers(distanceTotal, true)
                requireView().findViewById<TextView>(ViewIds.selectedCountText).text = selectedTripsList.size.toString()
                showSelsaTix()
            } else {
                hideSelsaTix()
            }
        }
    }

    private fun onLoadingChanged(isLoading: Boolean?) {
        // Null is treated like false, so any non-true value ends the loading state; starting a
        // load also hides the selection summary.
        if (isLoading == true) {
            hideSelsaTix()
            showLoading()
        } else {
            hideLoading()
        }
    }

    private fun onRefreshingChanged(isRefresh: Boolean?) {
        // INVISIBLE keeps the content's layout space while refreshing; null or false shows it
        // again.
        if (isRefresh == true) hideContent() else showContent()
    }

    private fun onTripsLoaded(trips: List<MachineGroup2>?) {
        trips?.let {
            // The whole list is replaced and fully rebound; a null list leaves the current rows in
            // place.
            this.tripsListAdapter.trips = it
            tripsListAdapter.notifyDataSetChanged()
        }
    }

    private fun onNoTripsChanged(isShowNoTrips: Boolean) {
        if (isShowNoTrips) {
            // Uses GONE when hidden here, while showLoading uses INVISIBLE, so only this path
            // frees the text's layout space.
            requireView().findViewById<TextView>(ViewIds.noTripsText).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.noTripsText).visibility = View.GONE
        }
    }

    private fun onError(throwable: Throwable?) {
        // Errors arriving while the fragment has no activity are dropped.
        activity?.let { activity -> errorHandler.handleError(activity, throwable, null) }
    }

    private fun onOpenTripDetails(input: MeldeLorDetailsInput) = RentalTripNavigation.openMeldeLorDetailsScreen(this, input)

    private fun onDateSelected(date: Date?) {
        // Moves the date toolbar to the date the view model selected; null dates are ignored.
        if (date != null) talreLorController.setDate(date)
    }

    /**
     * Reached after the home button's openReport, and hands the container back to the activity
     * that opened this screen.
     */
    private fun onNavigate(container: RentalTripsListDataContainer?) = RentalTripNavigation.returnBackToTheCallingActivity(requireActivity(), container)

    private fun onAddEnabledChanged(addEnabled: Boolean?) {
        addEnabled?.let {
            // A true value is stored and the menu rebuilt, so onCreateOptionsMenu inflates the
            // filter and add items.
            if (it) {
                addMenuVisible = it
                activity?.invalidateOptionsMenu()
            }
        }
    }

    private fun onSelectedDateChanged(date: Date) {
        // The shared activity-scoped date event resets this list's date and reloads its trips.
        tripsViewModel.setDateAndReload(date)
    }

    private fun onTripsChanged(v: Void?) {
        // Rebinds every row from the adapter's current data without replacing the list.
        tripsListAdapter.notifyDataSetChanged()
    }

    private fun onHeaderTickChanged(allSelected: Boolean?) {
        // Null or false clears the header tick image instead of showing an unticked icon.
        if (allSelected == true)
            requireView().findViewById<ImageView>(ViewIds.selectAllTick).setImageResource(R.drawable.header_tick)
        else
            requireView().findViewById<ImageView>(ViewIds.selectAllTick).setImageDrawable(null)
    }

    private fun onTotalsChanged(totals: RentalTripsListTripsHeaderContainer?) {
        totals?.run {
            // The view model supplies ready-formatted strings; null totals leave the previous
            // labels.
            requireView().findViewById<TextView>(ViewIds.workTripsText).text = workTripsCountRepresentation
            requireView().findViewById<TextView>(ViewIds.privateTripsText).text = privateTripsCountRepresentation
            requireView().findViewById<TextView>(ViewIds.workDistanceText).text = workDistanceRepresentation
            requireView().findViewById<TextView>(ViewIds.privateDistanceText).text = privateDistanceRepresentation
        }
    }

    private fun onAllowEditChanged(allowEdit: Boolean?) = allowEdit?.run { tripsListAdapter.compact = this }

    private fun hideContent() {
        requireView().findViewById<LinearLayout>(ViewIds.tripsContentLayout).visibility = View.INVISIBLE
    }

    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.tripsProgressBar).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.tripsContentLayout).run {
            alpha = 1f
            isEnabled = true
        }
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
    }

    private fun hideSelsaTix() {
        requireView().findViewById<View>(ViewIds.selectionSummaryView).visibility = View.GONE
    }

    override fun onTripOpen(trip: Trip) {
        tripsViewModel.openTrip(trip)
    }

    /**
     * Edit, delete and duplicate actions from the adapter are ignored on this screen.
     */
    override fun onTripEdit(trip: Trip) = Unit
    override fun onTripDelete(trip: Trip) = Unit
    override fun onSelectionChanged() {
        // A row selection change only asks the view model to rebuild its summary; the footer is
        // updated from the summary observer.
        tripsViewModel.updateSummary()
    }

    override fun onTripDuplicate(trip: Trip) = Unit
    override fun onDateRangeChanged(startDate: Date, endDate: Date) {
        // Scrolls back to the top before loading the new range so the list starts at its first
        // row.
        requireView().findViewById<RecyclerView>(ViewIds.tripsRecyclerView).layoutManager?.scrollToPosition(0)
        tripsViewModel.setDateRange(startDate, endDate)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is rebuilt from scratch on every invalidation, so items from an earlier state
        // never linger.
        menu.clear()
        if (addMenuVisible) inflater.inflate(R.menu.toolbar_items_filter_add, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home button does not pop the fragment directly; the view model is asked for
                // the report.
                tripsViewModel.openReport()
            }
            R.id.toolbar_button_filter -> {
                // The current tripFilter is passed along with four callbacks, in the order all,
                // work without intention, work only, private only.
                filterDialog.showFormatsDialog(
                    requireContext(),
                    tripFilter,
                    { tripsViewModel.showAllTrips() },
                    { tripsViewModel.showWorkWithoutIntention() },
                    { tripsViewModel.showWorkOnly() },
                    { tripsViewModel.showPrivateOnly() }
                )
            }
            R.id.toolbar_button_add -> {
                tripsViewModel.addTrip()
            }
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The filter item exists only when addMenuVisible inflated it, hence the safe calls on
        // item.
        val item = menu.findItem(R.id.toolbar_button_filter)
        if (filterActive) {
            item?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter_enabled)
        } else {
            item?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter)
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // The first resume loads the trips, later ones let the view model refresh itself
        if (firstResume) {
            tripsViewModel.refreshTrips()
        } else {
            tripsViewModel.onResume()
        }
        // Cleared after either branch, so every later resume of this fragment instance takes the
        // onResume path.
        firstResume = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
