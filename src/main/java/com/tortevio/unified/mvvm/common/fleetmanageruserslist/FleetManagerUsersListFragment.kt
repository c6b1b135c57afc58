/*
 * Base fragment for a searchable list of fleet users, shown as MachineRegistration rows and driven
 * by a UserListViewModel that Koin builds from the subclass's OperationType. onViewCreated builds
 * the toolbar, list, search bar, status bar and date-range bar, then starts observing the view
 * model and asks it to reload. Adapter clicks, search queries, menu items and date-range changes
 * go to the view model, and its LiveData comes back to update the views or start navigation. While
 * the fragment is resumed, a connection monitor subscription hides or shows the activity's
 * coordinator layout.
 */
package com.tortevio.unified.mvvm.common.fleetmanageruserslist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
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
import ui.daterangetoolbar.DateRangeToolbar
import ui.daterangetoolbar.DateRangeToolbarListener
import ui.daterangetoolbar.DateRangeToolbarType
import app.di.OperationType
import app.errorhandling.ErrorHandler
import app.fleet.machine.FleetIntentExtras
import app.fleet.users.FleetUserAdapter
import app.fleet.users.UserClickListener
import app.fleet.users.UserListViewModel
import app.i18n.normalize
import app.model3.MachineInfo
import app.model3.MachineRegistration
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import search.SearchViewController
import daterangetoolbar.DateRangeToolbarStatus
import app.trips5.OpenUserRequest
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class FleetManagerUsersListFragment : BaseFragment(), UserClickListener, DateRangeToolbarListener {

    /**
     * Assigned in setupRecyclerView and read by onUsersChanged, so it must exist before
     * observeViewModel runs.
     */
    lateinit var fleetManagerUsersListAdapter: FleetUserAdapter
    lateinit var searchViewController: SearchViewController
    /**
     * Status bar under the list; it shows the no-connection, no-data, downloaded-at and reset
     * states sent by the view model.
     */
    private lateinit var stateToolbarController: DateRangeToolbarStatus
    lateinit var talreLorController: DateRangeToolbar

    /**
     * Set in onResume and disposed in onPause, so the connection stream only runs while the
     * fragment is resumed.
     */
    private var subscription: Disposable? = null

    /**
     * The parameter lambda calls the subclass's createScopeParameters when Koin creates the view
     * model, so that method must not depend on views.
     */
    val viewModel: UserListViewModel by viewModel { parametersOf(createScopeParameters()) }
    val errorHandler by inject<ErrorHandler>()

    protected abstract fun createScopeParameters(): OperationType
    protected abstract fun shouldShowToolbarNavigation(): Boolean // odpowiada za to, czy ma być strzałka powrotu
    protected abstract fun getBottomMargin(): Int // zwraca margines dolny paska stanu
    protected abstract fun createNavigationIntent(): Intent // intent przekazywany przy otwieraniu użytkownika

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) { // inflatujemy menu
        inflater.inflate(R.menu.toolbar_items_search_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View { // inflatujemy layout
        return inflater.inflate(R.layout.fleet_manager_users_list_fragment, container, false)
    }

    /**
     * Returns true for every item, including ids not matched below, so no menu click is passed on
     * to other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean { // obsługa kliknięć w elementy menu
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            R.id.toolbar_button_refresh -> viewModel.refreshOverviews()
            R.id.toolbar_button_search -> viewModel.showSearch()
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        disposeSubscription()
    }

    override fun onResume() {
        super.onResume()
        subscribeToSheetEvents()
    }

    /**
     * The setup calls must come before observeViewModel: LiveData that already holds a value calls
     * its observer at once, and those observers use the lateinit adapter, search controller and
     * status controller.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) { // setup po stworzeniu viewsów
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        setHasOptionsMenu(true)
        if (shouldShowToolbarNavigation()) {
            enableHomeButton()
        }
        setupRecyclerView()
        setupSearchView()
        setupStateToolbar()
        setupTalreLor()
        setupRefreshButton()
        // Must follow setupSearchView, because it writes the placeholder into
        // searchViewController.
        setupSearchHint()
        observeViewModel()
        // Observers are already attached here, so the loading flag and results from this reload
        // reach the views.
        viewModel.reloadOverviews()
    }

    private fun observeViewModel() {
        // Tied to viewLifecycleOwner, so the observers stop when the view is destroyed and are
        // added again if the view is recreated.
        viewModel.overviewsLiveData.observe(viewLifecycleOwner, ::onUsersChanged)
        viewModel.loadingLiveData.observe(viewLifecycleOwner, ::onLoadingChanged)
        viewModel.errorEvent.observe(viewLifecycleOwner, ::onErrorReceived)
        viewModel.openUserEvent.observe(viewLifecycleOwner, ::onNavigationRequested)
        viewModel.searchActiveLiveData.observe(viewLifecycleOwner, ::onSearchLoadingChanged)
        viewModel.noInternetEvent.observe(viewLifecycleOwner, ::onToolbarHidden)
        viewModel.emptyEvent.observe(viewLifecycleOwner, ::onToolbarShown)
        viewModel.refreshEvent.observe(viewLifecycleOwner, ::onToolbarResetRequested)
        viewModel.lastUpdatedEvent.observe(viewLifecycleOwner, ::onToolbarDateSet)
    }

    /**
     * A null list is ignored; otherwise the whole list is replaced and redrawn, and the match
     * count is set to its size, so a list of 3 rows shows 3 matches.
     */
    private fun onUsersChanged(userOverviews: List<MachineRegistration>?) {
        userOverviews?.let {
            fleetManagerUsersListAdapter.userOverviews = userOverviews
            fleetManagerUsersListAdapter.notifyDataSetChanged()
            searchViewController.setMatchesCount(userOverviews.size)
        }
    }

    /**
     * Void events carry no data; only their arrival matters.
     */
    private fun onToolbarResetRequested(event: Void?) {
        stateToolbarController.reset()
    }

    private fun onToolbarDateSet(date: Date?) {
        date?.let {
            stateToolbarController.showDownloadedStatus(date)
        }
    }

    /**
     * A null value counts as not loading, so the list is shown.
     */
    private fun onLoadingChanged(isLoading: Boolean?) {
        if (isLoading == true) {
            showProgress()
        } else {
            showList()
        }
    }

    private fun onErrorReceived(error: Throwable) {
        activity?.let {
            errorHandler.handleError(it, error, null)
        }
    }

    /**
     * When the request has no userId, the MachineInfo id becomes -1. The machine, name and date
     * range are passed through unchanged to the intent from createNavigationIntent.
     */
    private fun onNavigationRequested(trips5OpenUserRequest: OpenUserRequest?) {
        trips5OpenUserRequest?.let {
            FleetIntentExtras.startFleetManager(createNavigationIntent(), this, trips5OpenUserRequest.machine, MachineInfo().apply { id = trips5OpenUserRequest.userId ?: -1; name = trips5OpenUserRequest.userName }, trips5OpenUserRequest.startDate, trips5OpenUserRequest.endDate)
        }
    }

    private fun onSearchLoadingChanged(isSearchLoading: Boolean?) {
        if (isSearchLoading == true) {
            searchViewController.showLoading()
        } else {
            searchViewController.hideLoading()
        }
    }

    /**
     * Despite the handler's name, it shows the no-connection status on the status bar and hides
     * nothing.
     */
    private fun onToolbarHidden(event: Void?) {
        stateToolbarController.showNoConnectionStatus()
    }

    private fun onToolbarShown(event: Void?) {
        stateToolbarController.showNoDataStatus()
    }

    /**
     * Looks in the activity, not in this fragment's view. The null-safe call does nothing if the
     * layout is missing. Setting alpha to 0 as well as GONE means showCoordinatorLayout must
     * restore alpha to 1.
     */
    private fun hideCoordinatorLayout() {
        val coordinatorLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout)
        coordinatorLayout?.apply {
            alpha = 0f
            visibility = View.GONE
        }
    }

    private fun showList() {
        requireView().findViewById<ProgressBar>(ViewIds.usersProgressBar).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.usersRecyclerView).visibility = View.VISIBLE
    }

    /**
     * Sets both the action bar title and the search placeholder from keys resolved through
     * normalize.
     */
    private fun setupSearchHint() {
        setActionBarTitle("drivers".normalize())
        searchViewController.setPlaceholder("driver_name_machine_regnumber_search_placeholder".normalize())
    }

    private fun setupRefreshButton() {
        // This button hides the search through the view model. It does not reload data; reloading
        // is done by the menu refresh item.
        requireView().findViewById<Button>(ViewIds.refreshButton).setOnClickListener {
            viewModel.hideSearch()
        }
    }

    /**
     * The fragment registers itself as listener, so range picks arrive in onDateRangeChanged.
     */
    private fun setupTalreLor() {
        talreLorController = DateRangeToolbar(
            requireContext(),
            DateRangeToolbarType.month,
            null,
            null,
            requireView().findViewById<LinearLayout>(ViewIds.talreLorLayout),
            this
        )
    }

    private fun setupSearchView() {
        searchViewController = SearchViewController(
            activity,
            requireView().findViewById<SearchView>(ViewIds.searchView),
            requireView().findViewById<TextView>(ViewIds.searchMatchesTextView),
            requireView().findViewById<MotionLayout>(ViewIds.searchMotionLayout)
        )
        // Each query change is sent straight to the view model, and the listener returns true for
        // every query.
        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            override fun onQueryChanged(query: String): Boolean {
                viewModel.searchOverviews(query)
                return true
            }
        })
    }

    /**
     * The cast requires the status layout's parent to be a LinearLayout. Setting the margins also
     * sets left, top and right to 0, and assigning layoutParams back makes the new bottom margin
     * take effect.
     */
    private fun setupStateToolbar() {
        requireView().findViewById<RelativeLayout>(ViewIds.stateToolbarLayout)
            .layoutParams
            .also {
                (it as LinearLayout.LayoutParams).setMargins(0, 0, 0, getBottomMargin())
            }
            .also {
                requireView().findViewById<RelativeLayout>(ViewIds.stateToolbarLayout).layoutParams = it
            }
        stateToolbarController = DateRangeToolbarStatus(requireContext(), requireView().findViewById<RelativeLayout>(ViewIds.stateToolbarLayout))
    }

    /**
     * The adapter is created only when activity is non-null. It gets the fragment as its
     * UserClickListener, so row taps reach onUserClicked.
     */
    private fun setupRecyclerView() {
        activity?.let { activity ->
            fleetManagerUsersListAdapter = FleetUserAdapter(activity, this)
            with(requireView().findViewById<RecyclerView>(ViewIds.usersRecyclerView)) {
                layoutManager = LinearLayoutManager(activity)
                adapter = fleetManagerUsersListAdapter
            }
        }
    }

    private fun showCoordinatorLayout() {
        val coordinatorLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout)
        coordinatorLayout?.apply {
            alpha = 1f
            visibility = View.VISIBLE
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the list's space in the layout while the progress bar shows.
     */
    private fun showProgress() {
        requireView().findViewById<RecyclerView>(ViewIds.usersRecyclerView).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.usersProgressBar).visibility = View.VISIBLE
    }

    /**
     * A new ConnectionMonitor is made on each resume. It is subscribed on the io scheduler, and
     * events come back on the main thread because the handlers change views.
     */
    private fun subscribeToSheetEvents() {
        subscription = ConnectionMonitor(requireActivity())
            .observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { connectionEvent ->
                if (connectionEvent.state === ConnectionState.OPEN) {
                    // Only ConnectionState.OPEN hides the coordinator layout; every other state
                    // shows it again.
                    onSheetOpened()
                } else {
                    onSheetClosed()
                }
            }
    }

    private fun onSheetOpened() {
        hideCoordinatorLayout()
    }

    private fun onSheetClosed() {
        showCoordinatorLayout()
    }

    /**
     * Only disposes the subscription; the field keeps the old reference until the next onResume
     * replaces it.
     */
    private fun disposeSubscription() {
        subscription?.dispose()
    }

    /**
     * The fragment does not navigate itself; the view model answers through openUserEvent, which
     * onNavigationRequested handles.
     */
    override fun onUserClicked(userOverview: MachineRegistration) {
        viewModel.openUser(userOverview)
    }

    /**
     * Called by the DateRangeToolbar created in setupTalreLor; the view model reloads the
     * overviews for the chosen dates.
     */
    override fun onDateRangeChanged(startDate: Date, endDate: Date) {
        viewModel.loadOverviewsForRange(startDate, endDate)
    }
}
