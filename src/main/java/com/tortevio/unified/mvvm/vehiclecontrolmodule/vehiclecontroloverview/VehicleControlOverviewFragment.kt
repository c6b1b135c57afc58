/*
 * Shows vehicle control overview items in a RecyclerView, swaps it with a progress bar while
 * loading, and passes user actions to a Koin-provided VehicleControlViewModel. onViewCreated sets
 * up the toolbar, options menu and adapter, and only then subscribes to the view model. LiveData
 * from the view model drives list refreshes, the loading state, starts of the booking, service and
 * inspection screens through VehicleControlNavigation, and error reporting through an
 * ErrorHandler. Views are looked up through a per-id cache that onDestroyView empties, so a
 * recreated view does not reuse references from the old one.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontroloverview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import app.errorhandling.ErrorHandler
import app.fleet2.BookingStatus
import app.fleet2.ServiceType2
import app.i18n.normalize
import app.inspection.VehicleControlNavigation
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.vehiclecontrol.OverviewActionListener
import app.vehiclecontrol.VehicleControlAdapter
import app.vehiclecontrol.VehicleControlViewModel
import app.machines3.VisitType
import app.machines3.VehicleControlOverviewItem

class VehicleControlOverviewFragment : BaseFragment(), OverviewActionListener {

    // Looks up a view of the fragment's root view by id, caching the result
    fun findCachedView(id: Int): View? {
        // On a miss the lookup needs a root view; before onCreateView or after onDestroyView it
        // returns null. Misses are not cached, so a later call searches again.
        val localView = viewCache[id]
        if (localView == null) {
            val rootView = view
            if (rootView != null) {
                val newView = rootView.findViewById<View>(id)
                if (newView != null) {
                    viewCache[id] = newView
                    return newView
                }
            }
            return null
        }
        return localView
    }


    /**
     * Assigned only in setupRecyclerView when an activity is attached; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: VehicleControlAdapter

    /**
     * Resolved from the fragment's Koin scope on first access and reused afterwards.
     */
    val errorHandler: ErrorHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<ErrorHandler>()
    }

    val viewModel by viewModel<VehicleControlViewModel>()

    private fun observeViewModel() {
        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and registered anew on each onViewCreated rather than piling up.
        viewModel.overviewItems.observe(viewLifecycleOwner) { list ->
            updateList(list)
        }

        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            onLoadingChanged(isLoading)
        }

        viewModel.bookingEvent.observe(viewLifecycleOwner) { event ->
            handleNavigation(event)
        }

        viewModel.serviceEvent.observe(viewLifecycleOwner) { service ->
            handleReturnAction(service)
        }

        viewModel.inspectionEvent.observe(viewLifecycleOwner) { bookingStatus ->
            handleDialog(bookingStatus)
        }

        viewModel.errorEvent.observe(viewLifecycleOwner) { throwable ->
            showError(throwable)
        }
    }

    private fun updateList(list: List<VehicleControlOverviewItem>?) {
        // A null list leaves the current rows alone, while any non-null list, empty included,
        // replaces all items and rebinds every row.
        if (list != null) {
            adapter.setItems(list)
            adapter.notifyDataSetChanged()
        }
    }

    private fun onLoadingChanged(isLoading: Boolean?) {
        // Only true shows the spinner; false and null both show the list.
        if (isLoading == true) {
            showLoading()
        } else {
            showContent()
        }
    }

    /**
     * Each of these three handlers passes its event value, null included, to
     * VehicleControlNavigation together with the host activity and this fragment.
     */
    private fun handleNavigation(serviceType: ServiceType2?) {
        VehicleControlNavigation.startBookingActivity(activity, this, serviceType)
    }

    private fun handleReturnAction(bookingStatus: BookingStatus?) {
        VehicleControlNavigation.startServiceActivity(activity, this, bookingStatus)
    }

    private fun handleDialog(bookingStatus: BookingStatus?) {
        VehicleControlNavigation.startInspectionActivity(activity, this, bookingStatus)
    }

    private fun showError(throwable: Throwable) {
        // When the fragment is detached the activity is null and the error is not reported.
        activity?.let {
            errorHandler.handleError(it, throwable, null)
        }
    }

    private fun showContent() {
        (findCachedView(ViewIds.vehicleControlOverviewRecyclerView) as RecyclerView).visibility = View.VISIBLE
        (findCachedView(ViewIds.vehicleControlOverviewProgressBar) as ProgressBar).visibility = View.GONE
    }

    private fun setupRecyclerView() {
        // Without an attached activity nothing is set up and adapter stays unassigned.
        activity?.let {
            adapter = VehicleControlAdapter(it, this)
            (findCachedView(ViewIds.vehicleControlOverviewRecyclerView) as RecyclerView).layoutManager = LinearLayoutManager(it)
            (findCachedView(ViewIds.vehicleControlOverviewRecyclerView) as RecyclerView).adapter = adapter
        }
    }

    /**
     * The list becomes INVISIBLE rather than GONE, so it keeps its layout space while the progress
     * bar shows.
     */
    private fun showLoading() {
        (findCachedView(ViewIds.vehicleControlOverviewRecyclerView) as RecyclerView).visibility = View.INVISIBLE
        (findCachedView(ViewIds.vehicleControlOverviewProgressBar) as ProgressBar).visibility = View.VISIBLE
    }

    override fun onItemAction(vehicleControlOverviewItemType: VisitType, item: Any?) {
        // Passes the item's VisitType and payload on unchanged, leaving the view model to decide
        // what follows.
        viewModel.dispatchItemAction(vehicleControlOverviewItemType, item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The refresh button appears only because onViewCreated calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.toolbar_items_refresh, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.vehicle_control_overview_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Emptying the cache here makes findCachedView search the next inflated root instead of
        // returning views from this one.
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            R.id.toolbar_button_refresh -> viewModel.refresh()
        }
        // Returns true for every item, including ids not matched above.
        return true
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the return from a screen started by the navigation
        // handlers.
        viewModel.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(findCachedView(ViewIds.toolbar) as Toolbar)
        enableHomeButton()
        setActionBarTitle("vehicle_control".normalize())
        setHasOptionsMenu(true)
        // The adapter must exist before observeViewModel, because LiveData hands any value it
        // already holds to a new observer once the view starts, and updateList reads adapter.
        setupRecyclerView()
        observeViewModel()
    }
}
