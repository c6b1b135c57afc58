/*
 * Sets up the toolbar, a ViewPager with its tab strip, and observers on the BookingViewModel that
 * the activity shares, all in onViewCreated. After the observers are attached, it passes the
 * booking type from the activity intent to the view model and then requests the booking types.
 * Those arrive through bookingTypes and become the pager's tabs. Each of the four event streams
 * opens a different screen with the emitted value.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolbooking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.booking.BookingTab
import app.booking.BookingViewModel
import app.i18n.normalize
import app.inspection.VehicleControlNavigation
import app.paging.FragmentProvider
import app.paging.PagingAdapter
import app.paging.PagingTabItem
import com.google.android.material.tabs.TabLayout
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolbookingslist.VehicleControlBookingsListHistoryFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolbookingslist.VehicleControlBookingsListOpenedFragment
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.vallevel.R
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Hosts the open and history bookings pages. The booking type the activity was started with
 * filters both pages; a tapped booking opens its booking screen, or its report when it is
 * finished.
 */
class VehicleControlBookingFragment : BaseFragment(), FragmentProvider {
    /**
     * Scoped to the activity, so its state outlives this fragment's view.
     */
    val bookingsViewModel: BookingViewModel by activityViewModel()
    private lateinit var pagingAdapter: PagingAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.vehicle_control_booking_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById<Toolbar>(R.id.toolbar))
        enableHomeButton()
        setActionBarTitle(normalize("booking"))
        setHasOptionsMenu(true)

        // This fragment is the adapter's FragmentProvider, so each page is built by
        // createFragment.
        pagingAdapter = PagingAdapter(requireContext(), childFragmentManager, this)
        val viewPager = view.findViewById<ViewPager>(R.id.vehicleControlBookingViewPager)
        viewPager.adapter = pagingAdapter
        view.findViewById<TabLayout>(R.id.vehicleControlBookingTabLayout).setupWithViewPager(viewPager)

        bookingsViewModel.bookingTypes.observe(viewLifecycleOwner) {
            // Each emission replaces all tabs at once.
            pagingAdapter.items = it
            pagingAdapter.notifyDataSetChanged()
        }
        // The detail, preview, edit and cancel events open the service book, the inspection book,
        // the service report details and the inspection report details.
        bookingsViewModel.detailEvents.observe(viewLifecycleOwner) { VehicleControlNavigation.openServiceBookFragment(this, it) }
        bookingsViewModel.previewEvents.observe(viewLifecycleOwner) { VehicleControlNavigation.openInspectionBook(this, it) }
        bookingsViewModel.editEvents.observe(viewLifecycleOwner) { VehicleControlNavigation.openServiceReportDetails(this, it) }
        bookingsViewModel.cancelEvents.observe(viewLifecycleOwner) { VehicleControlNavigation.openInspectionReportDetails(this, it) }

        // The service type is set before loadBookingTypes, so the tabs are loaded for it.
        bookingsViewModel.setServiceType(VehicleControlNavigation.getVehicleBookingType(activity?.intent))
        bookingsViewModel.loadBookingTypes()
    }

    override fun createFragment(item: PagingTabItem): Fragment {
        // Only the history tab gets the history list; every other tab value gets the opened list.
        return if (item.anObject == BookingTab.history) VehicleControlBookingsListHistoryFragment() else VehicleControlBookingsListOpenedFragment()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true for every item, not only for home.
        if (item.itemId == android.R.id.home) activity?.onBackPressed()
        return true
    }
}
