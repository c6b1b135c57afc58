package com.tortevio.unified.mvvm.workordermodule.workordertickettripslist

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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType

import app.errorhandling.ErrorHandler
import app.format.DistanceFormatter
import app.format.TimeFormats
import i18n.normalize
import app.ticket.TicketWork
import app.ticketlist2.TicketTripAdapter
import app.ticketlist2.TicketTripListener
import app.ticketlist2.TicketTripsViewModel
import app.util.KeyboardUtils

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.unified.view.uicontrols.InterceptScrollingRecyclerView

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

import workorder.TicketStatusDataContainer
import workorder.TicketTripJournal
import workorder.WorkOrderFilterViewModel
import workorder.WorkOrderNavigation

/**
 * Fragment for managing ticket trips in a work order context.
 */
class WorkOrderTicketTripsListFragment : BaseFragment(), TicketTripListener {

    // Views looked up by id, kept until the view is destroyed

    /**
     * Assigned only in setupRecyclerView, which must run before any observer below touches the
     * adapter, or access throws UninitializedPropertyAccessException.
     */
    internal lateinit var ticketTripsListAdapter: TicketTripAdapter

    // Injected dependencies
    val tripsViewModel: TicketTripsViewModel by viewModel()
    /**
     * Activity-scoped, so its ticket fields list is shared with other fragments of the same
     * activity and outlives this fragment's view.
     */
    val workOrderViewModel: WorkOrderFilterViewModel by activityViewModel()
    val errorHandler: ErrorHandler by inject()

    /**
     * Observes the view models' LiveData and updates the adapter and UI elements.
     *
     * Also handles error, edit and ticket events.
     */
    private fun bindViewModelObservers() {
        tripsViewModel.tripRows.observe(viewLifecycleOwner) { rows ->
            rows ?: return@observe

            // Replaces the whole row list, so a full notify is used rather than item-level
            // updates.
            ticketTripsListAdapter.setContainers(rows)
            ticketTripsListAdapter.notifyDataSetChanged()
        }

        // Carries no data. It only redraws rows from the adapter's current containers.
        tripsViewModel.reloadEvents.observe(viewLifecycleOwner) {
            ticketTripsListAdapter.notifyDataSetChanged()
        }

        tripsViewModel.summary.observe(viewLifecycleOwner) { status ->
            bindTicketStatus(status)
        }

        tripsViewModel.totals.observe(viewLifecycleOwner) { totals ->
            bindSummary(totals)
        }

        // A null value counts as not deleting and hides the spinner.
        tripsViewModel.deletingState.observe(viewLifecycleOwner) { isDeleting ->
            if (isDeleting == true) {
                showLoading()
            } else {
                hideLoading()
            }
        }

        // A null value counts as not empty, so the message stays hidden.
        tripsViewModel.emptyState.observe(viewLifecycleOwner) { isEmpty ->
            if (isEmpty == true) {
                showNoTripsMessage()
            } else {
                hideNoTripsMessage()
            }
        }

        // A null title becomes an empty string rather than leaving the previous title.
        tripsViewModel.tripListTitle.observe(viewLifecycleOwner) { title ->
            setActionBarTitle(title ?: "")
        }

        // After the fragment is detached there is no activity, and the error is dropped.
        tripsViewModel.errorEvents.observe(viewLifecycleOwner) { throwable ->
            activity?.let { safeActivity ->
                errorHandler.handleError(safeActivity, throwable, null)
            }
        }

        tripsViewModel.editEvents.observe(viewLifecycleOwner) { row ->
            row ?: return@observe

            // The keyboard is hidden while this fragment's context is still valid, before
            // navigating away.
            KeyboardUtils.hideKeyboard(requireContext(), null)
            WorkOrderNavigation.openTicketTripDetailsFragment(this, row)
        }

        tripsViewModel.tripListEvents.observe(viewLifecycleOwner) { ticket ->
            ticket ?: return@observe

            // Round trip through the shared view model. The observer below receives this list and
            // hands it to saveTicketTrips.
            workOrderViewModel.postTicketFieldsList(ticket.ticketWorks.orEmpty())
        }

        // LiveData delivers its current value on observe, so a list already held by the
        // activity-scoped model is saved again each time this view is created.
        workOrderViewModel.ticketFieldsList.observe(viewLifecycleOwner) { trips ->
            trips ?: return@observe

            tripsViewModel.saveTicketTrips(trips.toMutableList())
        }
    }

    /**
     * Hides the no trips message view.
     */
    private fun hideNoTripsMessage() {
        val messageText = findCachedView<TextView>(ViewIds.noTripsLabel)!!
        messageText.visibility = View.GONE
    }

    /**
     * Hides the loading spinner and sets the delete button's text color back to white.
     */
    private fun hideLoading() {
        val deleteButton = findCachedView<Button>(ViewIds.summaryActionButton)!!
        deleteButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.White))

        val progress = findCachedView<ProgressBar>(ViewIds.summaryActionProgress)!!
        progress.visibility = View.GONE
    }

    /**
     * Hides the summary data view.
     */
    private fun hideSummary() {
        val statsView = findCachedView<RelativeLayout>(ViewIds.summaryLayout)!!
        statsView.visibility = View.GONE
    }

    /**
     * Binds localized text to the labels and the delete button.
     */
    private fun bindLabels() {
        findCachedView<TextView>(ViewIds.noTripsLabel)!!.text = normalize("work_order_ticket_details_no_trips")
        findCachedView<TextView>(ViewIds.tripTimeLabel)!!.text = normalize("work_order_trip_time")
        findCachedView<TextView>(ViewIds.spentTimeLabel)!!.text = normalize("work_order_spent_time")
        findCachedView<TextView>(ViewIds.distanceLabel)!!.text = normalize("work_order_distance")
        findCachedView<TextView>(ViewIds.summaryTripsLabel)!!.text = normalize("work_order_trips")
        findCachedView<TextView>(ViewIds.summaryTripTimeLabel)!!.text = normalize("work_order_trip_time")
        findCachedView<TextView>(ViewIds.summarySpentTimeLabel)!!.text = normalize("work_order_spent_time")
        findCachedView<TextView>(ViewIds.summaryDistanceLabel)!!.text = normalize("work_order_distance")
        findCachedView<Button>(ViewIds.summaryActionButton)!!.text = normalize("delete")
    }

    /**
     * Configures the delete action button with destructive styling.
     */
    private fun styleDeleteButton() {
        ActionButtonStyler.styleButtonType(
            requireContext(),
            findCachedView<Button>(ViewIds.summaryActionButton)!!,
            ActionButtonType.destructive
        )
    }

    /**
     * Configures the recycler view with its layout manager and adapter.
     */
    private fun setupRecyclerView() {
        // Adapter and layout manager use the activity as context.
        activity?.let { safeActivity ->
            ticketTripsListAdapter = TicketTripAdapter(safeActivity, this)

            findCachedView<InterceptScrollingRecyclerView>(ViewIds.ticketTripsList)!!.apply {
                layoutManager = LinearLayoutManager(safeActivity)
                adapter = ticketTripsListAdapter
            }
        }
    }

    /**
     * Wires the delete action button to the trips view model.
     */
    private fun setupDeleteButton() {
        findCachedView<Button>(ViewIds.summaryActionButton)!!.setOnClickListener {
            tripsViewModel.deleteSelectedTrips()
        }
    }

    /**
     * Shows the no trips message view.
     */
    private fun showNoTripsMessage() {
        findCachedView<TextView>(ViewIds.noTripsLabel)!!.visibility = View.VISIBLE
    }

    /**
     * Clears the view cache.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Without clearing, a recreated view, such as one returning from the back stack, would be
        // served stale views from the destroyed hierarchy.
        clearViewCache()
    }

    /**
     * Shows the loading spinner and colors the delete button's text gold.
     */
    private fun showLoading() {
        val deleteButton = findCachedView<Button>(ViewIds.summaryActionButton)!!
        // Gold text marks the button while a delete is in progress. hideLoading restores white.
        deleteButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.StandardGoldColor))

        val progress = findCachedView<ProgressBar>(ViewIds.summaryActionProgress)
        progress!!.visibility = View.VISIBLE
    }

    /**
     * Shows the summary data view.
     */
    private fun showSummary() {
        val statsView = findCachedView<RelativeLayout>(ViewIds.summaryLayout)
        statsView!!.visibility = View.VISIBLE
    }

    /**
     * Binds the summary data to their respective views.
     *
     * @param summary The summary data object containing all summary information
     */
    private fun bindSummary(summary: TicketTripJournal) {
        // A count of zero hides the whole summary, and the rows below are left as they were.
        val hasData = summary.getTicketTripsCount() > 0

        if (hasData) {
            // Show summary
            showSummary()
            findCachedView<TextView>(ViewIds.summaryTripsCount)!!.text = summary.getTicketTripsCount().toString()

            // Update trip time
            val tripTime = summary.getTripTime()
            // Each optional value controls its own row: a null value hides the row and keeps its
            // old text.
            tripTime?.let {
                findCachedView<LinearLayout>(ViewIds.summaryTripTimeLayout)!!.visibility = View.VISIBLE
                findCachedView<TextView>(ViewIds.summaryTripTimeValue)!!.text = TimeFormats.formatClock(it)
            } ?: run {
                findCachedView<LinearLayout>(ViewIds.summaryTripTimeLayout)!!.visibility = View.GONE
            }

            // Update spent time
            val spentTime = summary.getSpentTime()
            spentTime?.let {
                findCachedView<LinearLayout>(ViewIds.summarySpentTimeLayout)!!.visibility = View.VISIBLE
                findCachedView<TextView>(ViewIds.summarySpentTimeValue)!!.text = TimeFormats.formatClock(it)
            } ?: run {
                findCachedView<LinearLayout>(ViewIds.summarySpentTimeLayout)!!.visibility = View.GONE
            }

            // Update distance
            val distance = summary.getDistance()
            distance?.let {
                findCachedView<LinearLayout>(ViewIds.summaryDistanceLayout)!!.visibility = View.VISIBLE
                findCachedView<TextView>(ViewIds.summaryDistanceValue)!!.text = DistanceFormatter.formatKilometers(it)
            } ?: run {
                findCachedView<LinearLayout>(ViewIds.summaryDistanceLayout)!!.visibility = View.GONE
            }
        } else {
            hideSummary()
        }
    }

    /**
     * Binds ticket status information to their respective views.
     *
     * @param status The ticket status container with time and distance information
     */
    private fun bindTicketStatus(status: TicketStatusDataContainer) {
        // Trip time status icon and value
        if (status.getTripTime() > 0) {
            // The status icon appears only for a positive value. The value text below is written
            // even when it is zero.
            findCachedView<ImageView>(ViewIds.tripTimeStatusIcon)!!.visibility = View.VISIBLE
            findCachedView<ImageView>(ViewIds.tripTimeStatusIcon)!!.setImageResource(R.drawable.icon_status_yellow)
        } else {
            findCachedView<ImageView>(ViewIds.tripTimeStatusIcon)!!.visibility = View.GONE
        }
        // Always set, so a zero trip time still shows a formatted clock value.
        findCachedView<TextView>(ViewIds.tripTimeValue)!!.text = TimeFormats.formatClock(status.getTripTime())

        // Spent time status icon and value
        if (status.getSpentTime() > 0) {
            findCachedView<ImageView>(ViewIds.spentTimeStatusIcon)!!.visibility = View.VISIBLE
            findCachedView<ImageView>(ViewIds.spentTimeStatusIcon)!!.setImageResource(R.drawable.icon_status_yellow)
        } else {
            findCachedView<ImageView>(ViewIds.spentTimeStatusIcon)!!.visibility = View.GONE
        }
        findCachedView<TextView>(ViewIds.spentTimeValue)!!.text = TimeFormats.formatClock(status.getSpentTime())

        // Distance status icon and value
        if (status.getDistance() > 0.0) {
            findCachedView<ImageView>(ViewIds.distanceStatusIcon)!!.visibility = View.VISIBLE
            findCachedView<ImageView>(ViewIds.distanceStatusIcon)!!.setImageResource(R.drawable.icon_status_yellow)
        } else {
            findCachedView<ImageView>(ViewIds.distanceStatusIcon)!!.visibility = View.GONE
        }
        findCachedView<TextView>(ViewIds.distanceValue)!!.text = DistanceFormatter.formatKilometers(status.getDistance())
    }

    /**
     * Handles selection changes in the trip list by reloading the trip rows.
     */
    override fun onSelectionChanged() {
        // Any selection change reloads all rows rather than updating one.
        tripsViewModel.loadTripRows()
    }

    /**
     * Passes the changed trip to the trips view model.
     *
     * @param ticketTrip The trip data to update
     */
    override fun onTripEditRequested(ticketTrip: TicketWork) {
        tripsViewModel.updateTicketTrip(ticketTrip)
    }

    /**
     * Creates the options menu and configures its items.
     *
     * @param menu The menu to inflate items into
     * @param inflater The menu inflater to use
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes items already in the menu so repeated calls do not duplicate toolbar items.
        menu.clear()
        inflater.inflate(R.menu.toolbar_items_add, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Inflates the fragment's layout.
     *
     * @param inflater The inflater to use
     * @param container The container to inflate into
     * @param savedInstanceState The saved instance state, if any
     * @return The inflated view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.work_order_ticket_trips_list_fragment, container, false)
    }

    /**
     * Handles menu item selection.
     *
     * @param item The selected menu item
     * @return always true
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home delegates to the activity's back handling. It is a no-op when the fragment is
            // detached.
            android.R.id.home -> activity?.onBackPressed()
            R.id.toolbar_button_add -> tripsViewModel.addTicketTrip()
        }
        // Every item is reported as handled, including ids not matched above, so no other handler
        // sees them.
        return true
    }

    /**
     * Called immediately after the view is created.
     *
     * Sets up UI components, loads data, and binds observers.
     *
     * @param view The newly created view
     * @param savedInstanceState The saved instance state, if any
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(findCachedView<Toolbar>(ViewIds.toolbar)!!)
        enableHomeButton()

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true)

        bindLabels()

        styleDeleteButton()

        // Must precede bindViewModelObservers because several observers use the adapter. The
        // adapter is not created when the fragment has no activity.
        setupRecyclerView()

        setupDeleteButton()

        // Observers are registered before the trip list is set, so the first results from
        // setTripList reach the views.
        bindViewModelObservers()

        // Load initial data
        val ticket = WorkOrderNavigation.getTicketArgument(arguments)
        // The ticket comes from the fragment arguments, so it is parsed again on every view
        // creation.
        tripsViewModel.setTripList(ticket)
        tripsViewModel.loadTripListTitle()
    }

    /**
     * Passes the selected trip to the trips view model for editing.
     *
     * @param ticketTrip The selected trip data
     */
    override fun onTripSelected(ticketTrip: TicketWork) {
        tripsViewModel.editTicketTrip(ticketTrip)
    }

    /**
     * Returns the view with the given id, looking it up in the fragment's view
     * and caching it when it is not cached yet.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        // Cache hits skip findViewById. Entries point into the current view hierarchy, so they are
        // valid only until onDestroyView clears them.
        var view = viewCache[id]
        if (view == null) {
            // Before onCreateView or after the view is destroyed there is no root, so this returns
            // null and caches nothing.
            val root = getView() ?: return null
            view = root.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        // The cast is unchecked because T is erased. An id whose view has another type fails with
        // ClassCastException at the caller, not here.
        return view as T?
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
}
