/*
 * Connects a month-paged trips list to TripsViewModel. onViewCreated builds the adapter and the
 * DateRangeToolbar from the activity intent's extras, registers every observer and only then
 * initializes the view model. After that, view-model LiveData drives the list, progress bar, empty
 * text, title, options menu, error handling and navigation. User actions come back as view-model
 * calls: date changes, trip taps, selection changes, driver picks and menu items.
 */
package com.tortevio.unified.mvvm.common.fleetmanagertripslist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.OperationType
import app.di.TripOwner
import app.errorhandling.ErrorHandler
import app.fleet.machine.FleetIntentExtras
import app.i18n.normalize
import app.journal.entity.Trip
import app.machines3.MachineGroup2
import app.rentaltrip.navigation.RentalTripNavigation
import app.tripdetails.TripState
import app.trips5.TripsViewModel
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.vallevel.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import rentaldrivers.RentalDriversListLauncher
import rentaldrivers.RentalDriverPickListener
import trips.TripActionListener
import trips.TripListRenderer
import trips.TripsAdapter
import ui.daterangetoolbar.DateRangeToolbar
import ui.daterangetoolbar.DateRangeToolbarListener
import ui.daterangetoolbar.DateRangeToolbarType
import java.util.Date

/**
 * A fleet manager's list of one vehicle's or one user's trips, by month. The screen that opens it
 * puts the vehicle or user and the date range into the activity's intent (FleetIntentExtras); a
 * subclass chooses the module, the trip owner, the details screen and whether rental drivers and
 * period approval are offered.
 */
abstract class FleetManagerTripsListFragment : BaseFragment(), TripActionListener, DateRangeToolbarListener,
    RentalDriverPickListener {

    /**
     * Used by the errorEvent observer, and only while an activity is attached.
     */
    val errorHandler: ErrorHandler by inject()

    /**
     * Built from the module and the trip owner, in that order.
     */
    val viewModel: TripsViewModel by viewModel { parametersOf(createRentalsParams(), createViewModelParams()) }

    /**
     * Set in onViewCreated; onTripsChanged relies on that having run.
     */
    private lateinit var tripsListAdapter: TripsAdapter
    /**
     * Must exist before observeViewModel runs, because the selectedDate observer calls setDate on
     * it; onViewCreated creates it first.
     */
    lateinit var talreLorController: DateRangeToolbar

    protected abstract fun createViewModelParams(): TripOwner
    protected abstract fun createRentalsParams(): OperationType
    protected abstract fun isRentalMode(): Boolean
    protected abstract fun isAttestMode(): Boolean

    /**
     * The intent of the trip details screen that a tapped trip opens.
     */
    protected abstract fun getPhoneIntent(): Intent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fleet_manager_trips_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        enableHomeButton()
        setHasOptionsMenu(true)
        requireView().findViewById<TextView>(ViewIds.noTripsText).text = normalize("no_trips")
        tripsListAdapter = TripsAdapter(requireActivity(), TripListRenderer(), this)
        requireView().findViewById<RecyclerView>(ViewIds.tripsRecyclerView).let {
            it.layoutManager = LinearLayoutManager(requireActivity())
            it.adapter = tripsListAdapter
        }
        val intent = requireActivity().intent
        val startDate = FleetIntentExtras.getStartDate(intent)
        // A missing start or end date shows today on the toolbar, but initialize below still
        // receives the raw, possibly null, dates.
        talreLorController = DateRangeToolbar(requireContext(), DateRangeToolbarType.month, startDate ?: Date(), FleetIntentExtras.getEndDate(intent) ?: Date(),
            requireView().findViewById<LinearLayout>(ViewIds.talreLorLayout), this)
        observeViewModel()
        viewModel.initialize(
            FleetIntentExtras.getMachine(intent),
            FleetIntentExtras.getUser(intent),
            startDate,
            FleetIntentExtras.getEndDate(intent),
            isRentalMode(),
            isAttestMode(),
        )
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    private fun observeViewModel() {
        // A null title is shown as an empty title.
        viewModel.screenTitle.observe(viewLifecycleOwner) { setActionBarTitle(it ?: "") }
        viewModel.tripItems.observe(viewLifecycleOwner, ::onTripsChanged)
        viewModel.tripsLoading.observe(viewLifecycleOwner) { loading ->
            requireView().findViewById<ProgressBar>(ViewIds.tripsProgressBar).visibility =
                if (loading == true) View.VISIBLE else View.GONE
        }
        // Only a count of exactly 0 shows the empty text; any other count, or null, hides it.
        viewModel.tripCount.observe(viewLifecycleOwner) { count ->
            requireView().findViewById<TextView>(ViewIds.noTripsText).visibility =
                if (count == 0) View.VISIBLE else View.GONE
        }
        viewModel.selectedDate.observe(viewLifecycleOwner) { date -> date?.let { talreLorController.setDate(it) } }
        viewModel.errorEvent.observe(viewLifecycleOwner) { error ->
            activity?.let { errorHandler.handleError(it, error, null) }
        }
        viewModel.multipleDriversEvent.observe(viewLifecycleOwner) { drivers ->
            RentalDriversListLauncher.showRenreDorList(requireActivity(), drivers, this)
        }
        // Rebuilds the options menu, which reads the current value of rentalTripsEnabled.
        viewModel.rentalTripsEnabled.observe(viewLifecycleOwner) { activity?.invalidateOptionsMenu() }
        viewModel.rentalTripsListEvent.observe(viewLifecycleOwner) { RentalTripNavigation.openRentalTripsListScreen(requireContext(), this, it) }
        // The details screen comes from the subclass's getPhoneIntent and is started for a result.
        viewModel.tripSelectedEvent.observe(viewLifecycleOwner) { TripState.startTripDetailsForResult(getPhoneIntent(), this, it) }
    }

    private fun onTripsChanged(groups: List<MachineGroup2>?) {
        // A null list is ignored; otherwise the adapter's groups are replaced and the whole list
        // is redrawn.
        groups ?: return
        tripsListAdapter.trips = groups
        tripsListAdapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps repeated invalidations from stacking duplicate items; the drivers
        // item appears only in rental mode when rental trips are enabled.
        menu.clear()
        if (isRentalMode() && viewModel.rentalTripsEnabled.value == true) {
            inflater.inflate(R.menu.toolbar_items_rental_drivers, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home behaves like Back, and drivers asks the view model to pick a driver; true is
        // returned for every item, including ones not handled here.
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            R.id.toolbar_button_rental_drivers -> viewModel.selectDriverForTrips()
        }
        return true
    }

    /**
     * Any other request and result pair is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The rental trips list (request 1000) hands back its month (result 2000).
        if (requestCode == 1000 && resultCode == 2000) RentalTripNavigation.getRentalTripsListData(data)?.let { viewModel.applyRentalTripsListState(it) }
    }

    /**
     * The view model answers through tripSelectedEvent, which opens the details screen.
     */
    override fun onTripOpen(trip: Trip) {
        viewModel.selectTrip(trip)
    }

    /**
     * Delete, edit and duplicate do nothing on this screen.
     */
    override fun onTripDelete(trip: Trip) = Unit
    override fun onTripEdit(trip: Trip) = Unit
    override fun onTripDuplicate(trip: Trip) = Unit

    /**
     * The view model rebuilds the list state; the new groups arrive through tripItems.
     */
    override fun onSelectionChanged() {
        viewModel.buildTripsListState()
    }

    /**
     * The toolbar reports its new range here, and the view model takes over from there.
     */
    override fun onDateRangeChanged(startDate: Date, endDate: Date) {
        viewModel.setDateRange(startDate, endDate)
    }
}
