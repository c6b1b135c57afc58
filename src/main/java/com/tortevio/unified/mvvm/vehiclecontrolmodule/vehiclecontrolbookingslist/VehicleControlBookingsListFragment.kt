/*
 * Shows a list of bookings in a RecyclerView, with a progress bar that replaces the list while
 * loading. A subclass picks the list type through getListType, and that value is passed to the
 * per-fragment list view model. onViewCreated builds the adapter first and then subscribes to two
 * view models. Bookings, loading state and errors come from the list view model. Search events,
 * the keyword and the service filter come from the activity-wide booking view model and are
 * forwarded into the list view model. Refreshes run from onResume and setUserVisibleHint.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolbookingslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.booking.BookingViewModel
import app.booking2.BookingBase
import app.errorhandling.ErrorHandler
import app.fleet2.ServiceType2
import app.bookingslist.BookingClickListener
import app.bookingslist.BookingsListAdapter
import app.bookingslist.BookingsListContainer
import app.bookingslist.BookingsListViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.view.base.BaseFragment
import kotlinx.android.synthetic.main.vehicle_control_bookings_list_fragment.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Lists vehicle control bookings of the type given by [getListType].
 *
 * The list follows the search query and service filter exposed by the shared
 * [BookingViewModel] and refreshes itself whenever it becomes visible.
 */

abstract class VehicleControlBookingsListFragment : BaseFragment(), BookingClickListener {
    val errorHandler: ErrorHandler by inject()
    /**
     * getListType is read only when Koin first creates this view model, so its value fixes which
     * use case feeds the list.
     */
    val listViewModel: BookingsListViewModel by viewModel { parametersOf(getListType()) }
    val bookingsViewModel: BookingViewModel by activityViewModel()
    lateinit var vehicleControlBookingsListAdapter: BookingsListAdapter
    /**
     * Holds the outcome of the last refreshIfVisible check, so handleBookingsResult can tell
     * whether this list is the one the user sees.
     */
    private var visibleToUser = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.vehicle_control_bookings_list_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        refreshIfVisible()
    }


    protected abstract fun getListType(): String
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before observeViewModels, because handleBookingsResult writes to the lateinit
        // adapter assigned here.
        setupRecyclerView()
        observeViewModels()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Refresh when the visibility hint changes while the fragment is shown and resumed
        if (isVisible && isResumed) {
            // refreshIfVisible reads the hint again, so a hint that turned false only clears
            // visibleToUser and loads nothing.
            refreshIfVisible()
        }
    }

    private fun observeViewModels() {
        with(listViewModel) {
            // Bound to viewLifecycleOwner, so these observers end with the view and are registered
            // again on each onViewCreated.
            getBookingsLiveData().observe(viewLifecycleOwner, ::handleBookingsResult)
            getLoadingLiveData().observe(viewLifecycleOwner, ::handleLoadingState)
            getErrorLiveData().observe(viewLifecycleOwner, ::handleError)
        }

        with(bookingsViewModel) {
            // These come from the activity-scoped view model, so every list fragment in the
            // activity gets the same search and filter.
            searchEvents.observe(viewLifecycleOwner, ::handleRefreshRequest)
            searchKeyword.observe(viewLifecycleOwner, ::handleQueryChange)
            serviceType.observe(viewLifecycleOwner, ::handleBookingUpdate)
        }
    }

    private fun setupRecyclerView() {
        activity?.let { activity ->
            vehicleControlBookingsListAdapter = BookingsListAdapter(activity, this)
            recyclerView.apply {
                layoutManager = LinearLayoutManager(activity)
                adapter = vehicleControlBookingsListAdapter
            }
        }
    }

    override fun onBookingClick(vehicleBooking: BookingBase) {
        bookingsViewModel.onVehicleBookingSelected(vehicleBooking)
    }

    private fun handleQueryChange(query: String) {
        listViewModel.setSearchQuery(query)
    }

    private fun handleBookingUpdate(serviceType: ServiceType2?) {
        listViewModel.setFilter(serviceType)
    }

    /**
     * A null container is ignored and leaves the current rows on screen.
     */
    private fun handleBookingsResult(mivaNixContainer: BookingsListContainer?) {
        if (mivaNixContainer != null) {
            vehicleControlBookingsListAdapter.apply {
                bookings = mivaNixContainer.mivaNixList
                notifyDataSetChanged()
            }

            if (visibleToUser) {
                // Only the list the user sees reports its row count. For example, 7 bookings sends
                // 7.
                bookingsViewModel.setSelectedIndex(mivaNixContainer.mivaNixList.size)
            }

            if (mivaNixContainer.shouldScrollToTop) {
                // scrollToPositionWithOffset(0, 0) puts the first row flush with the top. It is
                // skipped if the layout manager is not a LinearLayoutManager.
                recyclerView.layoutManager?.let { layoutManager ->
                    (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                }
            }
        }
    }

    private fun handleLoadingState(isLoading: Boolean?) {
        // A null value counts as not loading, so the content is shown.
        if (isLoading != null && isLoading) {
            showProgress()
        } else {
            showContent()
        }
    }

    private fun handleError(throwable: Throwable) {
        activity?.let { errorHandler.handleError(it, throwable, null) }
    }

    /**
     * The event carries no data. Any emission starts refreshBookings, unlike the silent refresh
     * that visibility triggers.
     */
    private fun handleRefreshRequest(unused: Void?) {
        listViewModel.refreshBookings()
    }

    /**
     * Public, so code outside this fragment can request the same visibility-checked refresh.
     */
    fun refreshIfVisible() {
        if (userVisibleHint.not()) {
            visibleToUser = false
            return
        }

        visibleToUser = true

        listViewModel.refreshBookingsSilently()
    }

    private fun showProgress() {
        with(recyclerView) {
            // INVISIBLE keeps the list's space in the layout, while GONE on the progress bar in
            // showContent removes it.
            visibility = View.INVISIBLE
        }

        with(progressBar) {
            visibility = View.VISIBLE
        }
    }

    private fun showContent() {
        with(recyclerView) {
            visibility = View.VISIBLE
        }

        with(progressBar) {
            visibility = View.GONE
        }
    }
}
