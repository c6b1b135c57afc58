/*
 * Shows the daily-check machine list held by MachineViewModel and passes user actions back to it.
 * onViewCreated builds the toolbar, list adapter and search controller before binding observers,
 * because the observers use those lateinit fields; it then calls retry to start loading. A row tap
 * goes through the view model's selectEvent to open the set-status screen. A successful result
 * from that screen comes back through onActivityResult into updateMachine. Between onResume and
 * onPause, a connection-monitor subscription toggles the host activity's root layout.
 */
package com.tortevio.unified.mvvm.dailycheckmodule.dailycheckmachineslist

import android.app.Activity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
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
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import connection.ConnectionMonitor
import connection.ConnectionState
import app.errorhandling.ErrorHandler
import app.fleet2.DailyCheckResponse
import app.machines2.MachineAdapter
import app.machines2.MachineSelectListener
import app.machines2.MachineViewModel
import navigation.DailyCheckNavigation
import navigation.DailyCheckRequestCode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import search.SearchViewController
import app.i18n.normalize
import io.reactivex.disposables.Disposable

class DailyCheckMachinesListFragment : BaseFragment(), MachineSelectListener {
    /**
     * Created in onResume and disposed in onPause, so each resumed period holds its own connection
     * subscription.
     */
    private var disposable: Disposable? = null
    val errorHandler: ErrorHandler by inject()

    val viewModel: MachineViewModel by viewModel()

    /**
     * Assigned in setupRecyclerView only when an activity is attached; onMachinesChanged reads it,
     * so observers must be bound after setup.
     */
    lateinit var dailyCheckMachinesListAdapter: MachineAdapter

    lateinit var searchViewController: SearchViewController


    /**
     * Observers are tied to viewLifecycleOwner, so they stop delivering once the fragment's view
     * is destroyed.
     */
    private fun bindViewModel() {

        viewModel.machinesLiveData.observe(viewLifecycleOwner) { machines -> onMachinesChanged(machines) }
        viewModel.loadingLiveData.observe(viewLifecycleOwner) { loading -> onLoadingChanged(loading) }
        viewModel.errorEvent.observe(viewLifecycleOwner) { error -> onErrorChanged(error) }
        viewModel.selectEvent.observe(viewLifecycleOwner) { machine -> onShowStatusRequested(machine) }
        viewModel.searchingLiveData.observe(viewLifecycleOwner) { searching -> onRefreshingChanged(searching) }
    }

    /**
     * A null emission is ignored. Otherwise the whole list is replaced and redrawn, and the match
     * count becomes the list size, for example 12 machines gives a count of 12.
     */
    private fun onMachinesChanged(machines: List<DailyCheckResponse>?) {
        if (machines == null) return
        dailyCheckMachinesListAdapter.machines = machines
        dailyCheckMachinesListAdapter.notifyDataSetChanged()
        searchViewController.setMatchesCount(machines.size)
    }

    /**
     * A null loading value counts as false and shows the list.
     */
    private fun onLoadingChanged(loading: Boolean?) {
        if (loading != null && loading) {
            showProgress()
        } else {
            showList()
        }
    }

    private fun onErrorChanged(error: Throwable?) {
        activity?.let { errorHandler.handleError(it, error, null) }
    }


    private fun onShowStatusRequested(machine: DailyCheckResponse?) {
        machine?.let { DailyCheckNavigation.openSetStatus(activity, this, it) }

    }

    /**
     * Driven by searchingLiveData: true shows the search bar, and false or null hides it.
     */
    private fun onRefreshingChanged(refreshing: Boolean?) {
        if (refreshing == true) {
            searchViewController.show()
        } else {
            searchViewController.hide()
        }
    }

    /**
     * INVISIBLE keeps the list's space in the layout during loading, while showList removes the
     * progress bar entirely with GONE.
     */
    private fun showProgress() {
        requireView().findViewById<RecyclerView>(ViewIds.m2_list).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.m2_loading_view).visibility = View.VISIBLE
    }

    private fun showList() {
        requireView().findViewById<ProgressBar>(ViewIds.m2_loading_view).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.m2_list).visibility = View.VISIBLE
    }

    private fun bindRefreshButton() {
        requireView().findViewById<Button>(ViewIds.m2_refresh_button).setOnClickListener { onRefreshClicked() }
    }

    /**
     * The layout's refresh button only asks the view model to hide searching; a data reload comes
     * from the toolbar refresh item in onOptionsItemSelected.
     */
    private fun onRefreshClicked() {
        viewModel.hideSearching()
    }

    private fun setupRecyclerView() {
        activity?.let {
            dailyCheckMachinesListAdapter = MachineAdapter(it, this)
            val list = requireView().findViewById<RecyclerView>(ViewIds.m2_list)
            list.layoutManager = LinearLayoutManager(it)
            list.adapter = dailyCheckMachinesListAdapter
        }
    }

    private fun setupSearch() {
        val searchView = requireView().findViewById<SearchView>(ViewIds.searchView)
        val searchMatches = requireView().findViewById<TextView>(ViewIds.searchMatchesTextView)
        val searchContainer = requireView().findViewById<MotionLayout>(ViewIds.m2_search_container)

        // Every query change goes straight to viewModel.search, and the listener returns true for
        // each query.
        searchViewController = SearchViewController(activity, searchView, searchMatches, searchContainer)
        searchViewController.setPlaceholder(getString(R.string.machine_regnumber_name_search_placeholder))

        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            override fun onQueryChanged(query: String): Boolean {
                viewModel.search(query)
                return true
            }
        })
    }

    /**
     * Does not navigate directly; the view model answers through selectEvent, which reaches
     * onShowStatusRequested.
     */
    override fun onMachineSelected(machine: DailyCheckResponse) {
        viewModel.selectMachine(machine)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with the set-status request code is applied; cancelled results and
        // other codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == DailyCheckRequestCode.SetDailyCheckStatus.resultCode) {
            val response = DailyCheckNavigation.getResponse(data)
            viewModel.updateMachine(response)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_search_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.daily_check_machines_list_fragment, container, false)
    }

    /**
     * Returns true for every item, including ids not matched here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            R.id.toolbar_button_refresh -> viewModel.refresh()
            R.id.toolbar_button_search -> viewModel.showSearching()
        }

        return true
    }

    /**
     * Paired with onResume so the connection subscription never outlives the visible period.
     */
    override fun onPause() {
        super.onPause()
        disposeSubscription()
    }

    override fun onResume() {
        super.onResume()
        subscribeToEvents()
    }

    /**
     * Order matters: the adapter and searchViewController must exist before bindViewModel, or the
     * first LiveData delivery would hit an uninitialised lateinit field.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.activity_toolbar))
        enableHomeButton()
        setActionBarTitle("daily_check".normalize())
        setHasOptionsMenu(true)
        setupRecyclerView()
        setupSearch()
        bindRefreshButton()
        bindViewModel()
        // Called after the observers are attached, so the loading state and the machines it
        // produces reach the UI.
        viewModel.retry()
    }


    // Hides the activity's root layout while the connection is open and shows it otherwise.
    private fun subscribeToEvents() {
        val activity = requireActivity()
        // The monitor runs on the io scheduler, but events are observed on the main thread because
        // the callback changes view visibility.
        disposable =
                ConnectionMonitor(activity)
                        .observe()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { networkEvent ->
                            if (networkEvent.state == ConnectionState.OPEN) {
                                hideLayoutFromCallback()
                            } else {
                                showLayoutFromCallback()
                            }
                        }
    }

    private fun disposeSubscription() {
        disposable?.dispose()
    }

    private fun hideLayoutFromCallback() {
        // If the activity has no view with this id, the lookup returns null and the method returns
        // without changes; alpha and visibility are both set so the layout is fully hidden.
        val motionLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.activity_root_view)
                ?: return
        motionLayout.alpha = 0f
        motionLayout.visibility = View.GONE
    }

    private fun showLayoutFromCallback() {
        val motionLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.activity_root_view)
                ?: return
        // Restores full opacity as well as visibility, undoing both changes made by
        // hideLayoutFromCallback.
        motionLayout.alpha = 1f
        motionLayout.visibility = View.VISIBLE
    }
}
