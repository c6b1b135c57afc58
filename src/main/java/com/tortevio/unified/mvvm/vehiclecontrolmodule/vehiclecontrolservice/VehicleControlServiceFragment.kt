/*
 * Shows a searchable, filterable list of vehicle service bookings and passes user actions to a
 * view model that owns the list state. onViewCreated wires the toolbar, list, search controller,
 * retry button and LiveData observers, then seeds the view model with the maintenance status type
 * from the activity intent and refreshes. Observers push the list into the adapter and match
 * count, switch the loading views, swap the filter icon through a menu rebuild, and turn one-off
 * events into navigation or error handling. Results from other screens and inspection report
 * events trigger a reload.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservice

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
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.booking2.ServiceBooking
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import app.i18n.notifyWhenShownInFragmentsStack as notifyWhenShown
import app.i18n.popBackStack
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import app.maintenance.dialogs.MaintenanceDialogs
import app.vehiclecontrol2.OnServiceClickListener
import vehiclecontrol.VehicleControlServicesViewModel
import app.vehiclecontrol2.VehicleServicesAdapter
import com.tortevio.vallevel.R
import com.tortevio.unified.view.base.BaseFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import search.SearchViewController

class VehicleControlServiceFragment : BaseFragment(), OnServiceClickListener {

    val errorHandler: ErrorHandler by inject()
    val maintenanceDialogs: MaintenanceDialogs by inject()
    val viewModel: VehicleControlServicesViewModel by viewModel()
    val inspectionViewModel: InspectionViewModel by activityViewModel()

    lateinit var vehicleControlServiceAdapter: VehicleServicesAdapter
    lateinit var searchViewController: SearchViewController

    /**
     * Mirrors filterSelectedState and is read by onPrepareOptionsMenu to pick the filter icon;
     * stays false until that state first emits.
     */
    private var filterSelected: Boolean = false

    override fun onServiceClick(vehicleMaintenanceService: ServiceBooking) {
        viewModel.selectService(vehicleMaintenanceService)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.vehicle_control_service_fragment, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only these two request codes are handled, and each reloads only on its paired result
        // code; any other result, such as a cancel, leaves the list as it is.
        when (requestCode) {
            8000 -> if (resultCode == 8001) viewModel.reload()

            12000 -> if (resultCode == 12001) viewModel.reload()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clearing first keeps items from doubling if the menu passed in already holds entries.
        menu.clear()
        menuInflater.inflate(R.menu.toolbar_items_filter_search_add, menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    /**
     * Runs again after the filter observer calls invalidateOptionsMenu, so the icon follows
     * filterSelected.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val filterButton = menu.findItem(R.id.toolbar_button_filter)
        if (filterSelected) {
            filterButton.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter_enabled))
        } else {
            filterButton.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter))
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()

            R.id.toolbar_button_add -> viewModel.scrollToTop()

            R.id.toolbar_button_filter -> {
                // Each of the five callbacks maps one dialog choice to one view model call; the
                // last clears the selected type rather than choosing one.
                maintenanceDialogs.showServiceFilter(
                    requireContext(),
                    { viewModel.selectOverdue() },
                    { viewModel.selectUpcoming() },
                    { viewModel.selectUpcomingBooking() },
                    { viewModel.selectNone() },
                    { viewModel.clearSelectedType() }
                )
            }

            R.id.toolbar_button_search -> viewModel.showProgress()
            else -> {}
        }
        // True is returned for every item, unknown ones included, so the event is always treated
        // as consumed here.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById<Toolbar>(R.id.toolbar))
        setActionBarTitle(normalize("service"))
        enableHomeButton()
        setHasOptionsMenu(true)

        // Re-applies this fragment's toolbar whenever it is shown again in the fragments stack.
        notifyWhenShown { setupToolbar(requireView().findViewById<Toolbar>(R.id.toolbar)) }

        // The adapter and search controller are created here before setupObservers, because the
        // observers call both.
        setUpRecyclerView()
        setUpSearch()
        setUpProgressRetryButton()
        setupObservers()

        // The type is set before refresh so the first load already uses it.
        val selectedType = VehicleControlNavigation.getMachineMaintenanceStatus(activity?.intent)
        viewModel.setSelectedType(selectedType)
        viewModel.refresh()
    }

    private fun setupObservers() {
        viewModel.servicesState.observe(viewLifecycleOwner) { state ->
            if (state != null) {
                vehicleControlServiceAdapter.setServices(state.vehicleMaintenanceServicesList)
                // The whole list is redrawn after each replacement; a search that leaves 12
                // services shows 12 rows and a matches count of 12.
                vehicleControlServiceAdapter.notifyDataSetChanged()
                searchViewController.setMatchesCount(state.vehicleMaintenanceServicesList.size)
                // Offset 0 puts the first row flush with the top; the safe cast skips scrolling if
                // the layout manager is not linear.
                if (state.shouldScrollToTop) {
                    val recyclerView = requireView().findViewById<RecyclerView>(R.id.vehicle_control_service_recyclerview)
                    (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                }
            }
        }

        viewModel.loadingState.observe(viewLifecycleOwner) { loading ->
            if (loading == true) showLoading() else hideLoading()
        }

        // A null value counts as not selected.
        viewModel.filterSelectedState.observe(viewLifecycleOwner) { selected ->
            filterSelected = selected == true
            activity?.invalidateOptionsMenu()
        }

        // Errors are dropped while the fragment has no activity.
        viewModel.errorEvent.observe(viewLifecycleOwner) { error ->
            activity?.let { errorHandler.handleError(it, error, null) }
        }

        // The event's payload is ignored; any emission opens the setup service machines list.
        viewModel.scrollToTopEvent.observe(viewLifecycleOwner) {
            VehicleControlNavigation.openSetupServiceMachinesList(this)
        }

        // Null ids are ignored, so only a real id opens the details screen.
        viewModel.selectedServiceIdEvent.observe(viewLifecycleOwner) { serviceId ->
            serviceId?.let { VehicleControlNavigation.openServiceDetails(this, it) }
        }

        viewModel.progressVisibleState.observe(viewLifecycleOwner) { visible ->
            if (visible == true) searchViewController.show() else searchViewController.hide()
        }

        // The inspection view model is scoped to the activity, so a report event from any fragment
        // sharing it reloads this list and then pops the back stack.
        inspectionViewModel.inspectionReportEvents.observe(viewLifecycleOwner) {
            viewModel.reload()
            popBackStack()
        }
    }

    private fun setUpRecyclerView() {
        // The adapter is created only while the fragment is attached to an activity.
        activity?.let {
            vehicleControlServiceAdapter = VehicleServicesAdapter(it, this)
            requireView().findViewById<RecyclerView>(R.id.vehicle_control_service_recyclerview).apply {
                layoutManager = LinearLayoutManager(it)
                adapter = vehicleControlServiceAdapter
            }
        }
    }

    private fun setUpSearch() {
        searchViewController = SearchViewController(
            activity,
            requireView().findViewById<SearchView>(R.id.searchView),
            requireView().findViewById<TextView>(R.id.searchMatchesTextView),
            requireView().findViewById<MotionLayout>(R.id.motion_layout)
        )
        searchViewController.setPlaceholder(normalize("machine_regnumber_name_search_placeholder"))
        // Every query change goes straight to viewModel.search, and returning true marks it
        // handled.
        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            override fun onQueryChanged(query: String): Boolean {
                viewModel.search(query)
                return true
            }
        })
    }

    private fun setUpProgressRetryButton() {
        // Tapping the retry button calls hideProgress, which through progressVisibleState hides
        // the search controller.
        requireView().findViewById<Button>(R.id.progress_retry_button).setOnClickListener {
            viewModel.hideProgress()
        }
    }

    private fun showLoading() {
        // INVISIBLE keeps the list's layout space while loading, so the screen does not jump.
        requireView().findViewById<RecyclerView>(R.id.vehicle_control_service_recyclerview).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        requireView().findViewById<RecyclerView>(R.id.vehicle_control_service_recyclerview).visibility = View.VISIBLE
        // GONE removes the progress bar from the layout entirely once loading ends.
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
    }
}
