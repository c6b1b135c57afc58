/*
 * Shows a searchable list of machines for one maintenance flow, and subclasses choose the flow
 * through listKey, category and screenType. onViewCreated builds the toolbar, list adapter and
 * search controller, subscribes to the view model's LiveData, and then asks it to load vehicles. A
 * tapped row goes to the view model together with screenType. The view model answers through one
 * of four events, and each handler hides the keyboard and then opens a setup activity or a booking
 * screen. Loading and search-visibility values come back the same way and switch the list, the
 * progress bar and the search controller.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolmachineslist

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.booking2.MachineMaintenance
import app.errorhandling.ErrorHandler
import app.fleet2.MaintenanceType
import i18n.normalize
import app.inspection.VehicleControlNavigation
import app.util.KeyboardUtils
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import search.SearchViewController
import vehicle.control.NavigationType
import vehicle.control.VehicleClickListener
import vehicle.control.VehicleControlAdapter
import vehicle.control.VehicleControlMachinesViewModel

abstract class VehicleControlMachinesListFragment : BaseFragment(), VehicleClickListener {
    /**
     * Receives each errorEvent value and reports it against the host activity.
     */
    private val errorHandler: ErrorHandler by inject()
    /**
     * Created in setupRecyclerView and reused for every list update; the observers write to it, so
     * it must be set before they run.
     */
    lateinit var machinesListAdapter: VehicleControlAdapter

    lateinit var searchViewController: SearchViewController

    /**
     * Koin creates this lazily on first access and passes the subclass's listKey to the
     * definition, so each flow gets its own use case name.
     */
    private val viewModel by viewModel<VehicleControlMachinesViewModel> { parametersOf(this.listKey) }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
            = inflater.inflate(R.layout.vehicle_control_machines_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        setActionBarTitle(normalize("vehicles"))
        enableHomeButton()

        // Without this, the options menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true)

        // The adapter and the search controller must exist before observeViewModel, because the
        // observers write to both lateinit fields.
        setupRecyclerView()
        setupSearchView()

        setupClickListeners()
        observeViewModel()

        // Loading starts only after every observer is attached, so the loading, result and error
        // values all have a receiver.
        viewModel.refreshVehicles()
    }

    private fun observeViewModel() {
        viewModel.vehiclesLiveData.observe(viewLifecycleOwner) { vehicleControlMachines ->
            vehicleControlMachines?.let {
                this.machinesListAdapter.vehicles = it
                this.machinesListAdapter.vehicleControlType = this.category
                // The whole list is refreshed, and the match count equals the number of vehicles
                // delivered: 12 machines pass 12 to setMatchesCount.
                this.machinesListAdapter.notifyDataSetChanged()
                this.searchViewController.setMatchesCount(it.size)
            }
        }
        viewModel.loadingLiveData.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading == true) {
                showLoading()
            } else {
                showContent()
            }
        }
        viewModel.errorEvent.observe(viewLifecycleOwner) {
            // Skipped when the fragment is no longer attached to an activity.
            activity?.let { activity -> errorHandler.handleError(activity, it, null) }
        }
        viewModel.searchVisibleLiveData.observe(viewLifecycleOwner) { isVisible ->
            if (isVisible == true) {
                this.searchViewController.showLoading()
            } else {
                this.searchViewController.hideLoading()
            }
        }

        viewModel.setupServiceEvent.observe(viewLifecycleOwner) {
            // Null payloads are ignored; otherwise the keyboard closes before the service setup
            // activity opens for that machine's id.
            it?.let {
                KeyboardUtils.hideKeyboard(requireContext())

                VehicleControlNavigation.startServiceSetupActivity(
                    requireContext(),
                    this,
                    machineId = it.machineId
                )
            }
        }

        viewModel.setupInspectionEvent.observe(viewLifecycleOwner) {
            // Same pattern as the service setup event, but it opens the inspection setup activity.
            it?.let {
                KeyboardUtils.hideKeyboard(requireContext())

                VehicleControlNavigation.startInspectionSetupActivity(
                    requireContext(),
                    this,
                    machineId = it.machineId
                )
            }
        }

        // Unlike the setup events, this payload is passed on without a null check.
        viewModel.bookServiceEvent.observe(viewLifecycleOwner) { inputDataContainer ->
            KeyboardUtils.hideKeyboard(requireContext())

            VehicleControlNavigation.openServiceBookFragment(this, inputDataContainer)
        }

        viewModel.bookInspectionEvent.observe(viewLifecycleOwner) {
            KeyboardUtils.hideKeyboard(requireContext())

            VehicleControlNavigation.openInspectionBook(this, it)
        }
    }

    private fun setupClickListeners() {
        // The button only notifies the view model; nothing here hides the search view directly.
        requireView().findViewById<Button>(ViewIds.hideSearchButton)
            .setOnClickListener { viewModel.hideSearch() }
    }

    private fun setupSearchView() {
        searchViewController =
            SearchViewController(
                activity,
                requireView().findViewById<SearchView>(ViewIds.searchView),
                requireView().findViewById<TextView>(ViewIds.searchMatchesTextView),
                requireView().findViewById<MotionLayout>(ViewIds.searchMotionLayout)
            )
        searchViewController.setPlaceholder(normalize("machine_regnumber_name_search_placeholder"))
        // Only submitted queries are forwarded, and returning true reports the submit as handled.
        this.searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            override fun onQuerySubmit(query: String): Boolean {
                viewModel.search(query)
                return true
            }
        })
    }

    private fun setupRecyclerView() {
        // When the fragment is detached, the method returns before the adapter is created, which
        // leaves machinesListAdapter unset.
        val activity = this.activity ?: return

        this.machinesListAdapter = VehicleControlAdapter(activity, this)

        requireView().findViewById<RecyclerView>(ViewIds.machinesRecyclerView).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(ViewIds.machinesRecyclerView).adapter = this.machinesListAdapter
    }

    override fun onVehicleSelected(vehicle: MachineMaintenance) {
        // The subclass's screenType travels with the tapped machine, and the resulting navigation
        // arrives through the event observers.
        viewModel.navigate(vehicle, this.screenType)
    }

    private fun showLoading() {
        // INVISIBLE keeps the list's space in the layout while the spinner is shown.
        requireView().findViewById<RecyclerView>(ViewIds.machinesRecyclerView).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.machinesProgressBar).visibility = View.VISIBLE
    }

    private fun showContent() {
        requireView().findViewById<RecyclerView>(ViewIds.machinesRecyclerView).visibility = View.VISIBLE
        // GONE removes the spinner from the layout once content is visible.
        requireView().findViewById<ProgressBar>(ViewIds.machinesProgressBar).visibility = View.GONE
    }

    /**
     * Read by the viewModel delegate, the list observer and onVehicleSelected; each subclass here
     * returns a fixed value.
     */
    abstract val listKey: String
    abstract val category: MaintenanceType
    abstract val screenType: NavigationType

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clearing first drops items already in the menu before the search item is inflated.
        menu.clear()
        menuInflater.inflate(R.menu.toolbar_items_search, menu)

        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.toolbar_button_search -> {
                viewModel.showSearch()
            }

            android.R.id.home -> {
                // The keyboard is closed before back navigation so it does not stay open over the
                // previous screen.
                KeyboardUtils.hideKeyboard(requireContext())
                activity?.onBackPressed()
            }
        }

        // True is returned for every id, including ids not matched above.
        return true
    }
}
