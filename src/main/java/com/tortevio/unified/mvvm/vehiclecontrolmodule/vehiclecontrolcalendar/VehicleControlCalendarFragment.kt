/*
 * Shows a month calendar with marked event days above a list of bookings, with all data coming
 * from a BookingsViewModel. onViewCreated sets up the toolbar, the empty-list text, the calendar
 * listeners and the list, then subscribes to the view model's LiveData streams. Calendar date and
 * month changes go to the view model, which sends back day decorators, bookings, the selected
 * date, loading and empty flags, navigation inputs and errors. The loading and empty flags are
 * stored in two fields, and updateVisibility uses both to decide which of the progress bar, list
 * or message is shown. Booking taps arrive through the adapter's click listener and are passed to
 * the view model; its openDetails and navigateToBooking streams are what start the service and
 * inspection booking screens.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolcalendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.booking2.BookingBase
import app.bookings.BookingsViewModel
import app.calendar.CalendarEvent
import app.calendar.CalendarHelper
import app.calendar.EventDayDecorator
import app.errorhandling.ErrorHandler
import i18n.normalize
import app.inspection.InspectionBookInput
import app.inspection.ServiceBookInput
import app.inspection.VehicleControlNavigation
import app.bookingslist.BookingClickListener
import app.bookingslist.BookingsListAdapter
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import java.util.Date
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class VehicleControlCalendarFragment : BaseFragment(), BookingClickListener {

    val errorHandler: ErrorHandler by inject()

    val viewModel: BookingsViewModel by viewModel()

    /**
     * Holds the last loading and empty values so updateVisibility can use both, since each
     * observer reports only one of them.
     */
    private var isLoading = false
    private var isEmpty = false
    /**
     * Assigned only in setupRecyclerView, and only when an activity is attached;
     * updateBookingsList reads it without a check, so it must exist before any bookings value is
     * delivered.
     */
    lateinit var vehicleControlBookingsListAdapter: BookingsListAdapter

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.vehicle_control_calendar_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView is valid here because onViewCreated runs after onCreateView has returned the
        // inflated layout.
        setupToolbar(requireView().findViewById(ViewIds.toolbar))
        enableHomeButton()
        setActionBarTitle(normalize("calendar"))
        setHasOptionsMenu(true)
        showNoBookingsMessage()
        setupCalendarListeners()
        // The adapter is created before the observers are registered, so a bookings value can
        // never reach updateBookingsList before the lateinit adapter is set.
        setupRecyclerView()
        observeViewModel()
        // The three colours are resolved from resources with this fragment's context and passed in
        // ok, upcoming, overdue order.
        viewModel.setPriceParams(
            ContextCompat.getColor(requireContext(), R.color.vehicle_control_ok_color),
            ContextCompat.getColor(requireContext(), R.color.vehicle_control_upcoming_color),
            ContextCompat.getColor(requireContext(), R.color.vehicle_control_overdue_color),
        )

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns true for every item, including ids not handled here, so the selection is always
     * treated as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }
            R.id.toolbar_button_refresh -> {
                viewModel.refresh()
            }
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    private fun observeViewModel() {
        // Every observer is bound to viewLifecycleOwner, so it stops when the view is destroyed
        // and is registered again with the next view.
        viewModel.priceQuotes.observe(viewLifecycleOwner) { priceQuotes ->
            showBookingDates(priceQuotes)
        }

        viewModel.bookings.observe(viewLifecycleOwner) { bookings ->
            updateBookingsList(bookings)
        }

        viewModel.selectedDate.observe(viewLifecycleOwner) { date ->
            moveCalendarToDate(date)
        }

        viewModel.empty.observe(viewLifecycleOwner) { isEmpty ->
            handleEmptyState(isEmpty)
        }

        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            handleLoadingState(isLoading)
        }

        viewModel.openDetails.observe(viewLifecycleOwner) { inputDataContainer ->
            handleInputContainer(inputDataContainer)
        }

        viewModel.navigateToBooking.observe(viewLifecycleOwner) { inputDataContainer ->
            handleInputData(inputDataContainer)
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->
            showError(error)
        }
    }

    private fun showBookingDates(priceQuotes: List<CalendarEvent>?) {
        // Clears all existing decorators first so marks from an earlier list don't remain; a null
        // list leaves the calendar with no marks at all.
        requireView().findViewById<MaterialCalendarView>(ViewIds.calendarView).removeDecorators()
        // prepare and add event decorator
        priceQuotes?.forEach { priceQuote ->
            var eventDecorator = EventDayDecorator(priceQuote)
            // Adds one decorator per event, so a list of three events adds three decorators.
            requireView().findViewById<MaterialCalendarView>(ViewIds.calendarView).addDecorator(eventDecorator)
        }    }

    private fun showError(error: Throwable?) {
        activity?.let { errorHandler.handleError(it, error, null) }
    }

    private fun updateBookingsList(bookings: List<BookingBase>?) {
        // A null list leaves the current rows unchanged; a non-null list replaces them, and
        // notifyDataSetChanged redraws every row.
        bookings?.let { newBookings ->
            vehicleControlBookingsListAdapter.bookings = newBookings
            vehicleControlBookingsListAdapter.notifyDataSetChanged()
        }
    }

    private fun moveCalendarToDate(date: Date?) {
        // setCurrentDate moves the visible month to the date and setSelectedDate highlights that
        // day; a null date changes nothing.
        date?.let {
            val calendarDay = CalendarHelper.toCalendarDay(it)
            requireView().findViewById<MaterialCalendarView>(ViewIds.calendarView).setCurrentDate(calendarDay)
            requireView().findViewById<MaterialCalendarView>(ViewIds.calendarView).setSelectedDate(calendarDay)
        }
    }

    private fun handleEmptyState(isEmpty: Boolean?) {
        // A null flag is treated as false, so it hides the empty state instead of showing it.
        if (isEmpty == true) {
            showEmptyState()
        } else {
            hideEmptyState()
        }
    }

    private fun handleLoadingState(isLoading: Boolean?) {
        if (isLoading == true) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    private fun handleInputContainer(inputDataContainer: ServiceBookInput) {
        VehicleControlNavigation.startServiceBookActivity(this, inputDataContainer)
    }

    private fun handleInputData(inputDataContainer: InspectionBookInput) {
        VehicleControlNavigation.startInspectionBookActivity(this, inputDataContainer)
    }

    private fun hideLoading() {
        isLoading = false
        updateVisibility()
    }

    private fun hideEmptyState() {
        isEmpty = false
        updateVisibility()
    }

    private fun showNoBookingsMessage() {
        val tvNoBookings = requireView().findViewById<TextView>(ViewIds.noBookingsText)
        tvNoBookings.text = normalize("calendar_no_bookings")
    }

    private fun setupCalendarListeners() {
        // The selected flag is not used, so any date change event, including a deselection, sets
        // the view model's date.
        requireView().findViewById<MaterialCalendarView>(ViewIds.calendarView).setOnDateChangedListener { widget, date, selected ->
            onDateSelected(widget, date, selected)
        }
        requireView().findViewById<MaterialCalendarView>(ViewIds.calendarView).setOnMonthChangedListener { widget, date ->
            onMonthChanged(widget, date)
        }
    }

    private fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
        // Year, month and day are passed exactly as the CalendarDay reports them, with no
        // conversion.
        viewModel.setSelectedDate(date.year, date.month, date.day)
    }

    private fun onMonthChanged(widget: MaterialCalendarView, date: CalendarDay) {
        // Sends the year, month and day of the CalendarDay the widget reports for the newly shown
        // month.
        viewModel.updateRange(date.year, date.month, date.day)
    }

    private fun setupRecyclerView() {
        // With no attached activity the adapter is never created and the list stays without one.
        activity?.let {
            vehicleControlBookingsListAdapter = BookingsListAdapter(it, this)

            requireView().findViewById<RecyclerView>(ViewIds.bookingsList).apply {
                layoutManager = LinearLayoutManager(it)
                adapter = vehicleControlBookingsListAdapter
            }
        }
    }

    private fun showLoading() {
        isLoading = true
        updateVisibility()
    }

    private fun showEmptyState() {
        isEmpty = true
        updateVisibility()
    }

    // Loading takes precedence over the empty state; otherwise either the list or the empty message is shown.
    private fun updateVisibility() {
        if (isLoading) {
            requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.bookingsList).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.noBookingsText).visibility = View.GONE
        } else {
            requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
            // Example: loading false and empty true shows only the message; loading true and empty
            // true shows only the progress bar, whatever the empty flag says.
            if (isEmpty) {
                requireView().findViewById<RecyclerView>(ViewIds.bookingsList).visibility = View.GONE
                requireView().findViewById<TextView>(ViewIds.noBookingsText).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(ViewIds.bookingsList).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.noBookingsText).visibility = View.GONE
            }
        }
    }

    /**
     * The fragment does not act on the tap itself; it only reports the booking to the view model.
     */
    override fun onBookingClick(vehicleBooking: BookingBase) {
        viewModel.onBookingClicked(vehicleBooking)
    }
}
