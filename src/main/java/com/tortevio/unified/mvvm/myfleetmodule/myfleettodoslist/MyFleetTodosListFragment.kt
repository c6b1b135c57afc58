@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.myfleetmodule.myfleettodoslist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.accident.MachineAccidentDetailsNavigator
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.unified.view.uicontrols.InterceptScrollingRecyclerView
import app.errorhandling.ErrorHandler
import app.todoslist.TodosListViewModel
import app.todoslist.TodosListAdapter
import app.todoslist.TodoActions
import i18n.normalize
import app.inspection.VehicleControlNavigation
import model.TodoItem
import app.myfleetnavigation.MyFleetNavigation
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.viewModel

class MyFleetTodosListFragment : BaseFragment(), TodoActions {

    /**
     * Resolved from the Koin scope on first use, which is the first error the errors observer
     * handles.
     */
    val errorHandler: ErrorHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }

    /**
     * Koin-provided view model that outlives the view. Observers are attached to
     * viewLifecycleOwner again each time the view is created.
     */
    val viewModel: TodosListViewModel by viewModel()

    /**
     * Created in setupRecyclerView only when activity is non-null. The observers in
     * observeViewModel use it without any check.
     */
    lateinit var valraLioTodosListAdapter: TodosListAdapter

    /**
     * Set from hasCategories. Only when it is true does onCreateOptionsMenu inflate the filter
     * button.
     */
    private var filterVisible = false

    /**
     * Mirrors hasSelectedFilters. When it is true, onPrepareOptionsMenu shows the enabled filter
     * icon.
     */
    private var filterActive = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.my_fleet_todos_list_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar is found through view, which exists by now. The !! throws if the layout
        // lacks the toolbar id.
        setupToolbar(todoItemsListToolbar()!!)
        setActionBarTitle(normalize("my_fleet"))
        enableHomeButton()
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment, so the filter button never appears.
        setHasOptionsMenu(true)

        setupSwipeRefresh()
        registerAccidentReceiver()
        // Must run before observeViewModel, because the observers write into the adapter created
        // here.
        setupRecyclerView()
        observeViewModel()

        // Called after all observers are attached, so the states it publishes reach the views.
        viewModel.onStart()
    }

    /**
     * The accident receiver is registered in onViewCreated and unregistered here, with the view.
     * requireContext() still works at this point because onDestroyView runs before the fragment
     * detaches.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        unregisterAccidentReceiver()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dispatches first on the request code, then on the result code. Any other pair, including
        // a cancelled result, is ignored. For example, request 568 with result 201 calls
        // onPendingDone, while 568 with any other result does nothing.
        when (requestCode) {
            7000 -> when (resultCode) {
                7001 -> viewModel.onPendingDismiss()
                7002 -> viewModel.onPendingConfirm()
            }
            9000 -> when (resultCode) {
                9001 -> viewModel.onPendingCancel()
                9003 -> viewModel.onPendingClose()
            }
            568 -> when (resultCode) {
                201 -> viewModel.onPendingDone()
            }
            10021 -> when (resultCode) {
                // The selected categories are read from the returned intent, which is passed on as
                // is even when null.
                201 -> viewModel.onSelectedCategories(MyFleetNavigation.getSelectedFilterCategories(data))
            }
            8000 -> when (resultCode) {
                8001 -> viewModel.onPendingFinish()
            }
            10000 -> when (resultCode) {
                10001 -> viewModel.onResolveConfirm()
            }
            10025 -> when (resultCode) {
                204 -> viewModel.onPendingReturn()
            }
            // The accident details screen resolves the to-do stored when it was opened.
            10300 -> when (resultCode) {
                10301 -> viewModel.onResolveConfirm()
            }
            12000 -> when (resultCode) {
                12001 -> viewModel.onResolveSkip()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items from being added twice when invalidateOptionsMenu rebuilds
        // the menu.
        menu.clear()
        if (filterVisible) {
            inflater.inflate(R.menu.toolbar_items_filter, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        if (filterVisible) {
            // The filter item exists only when filterVisible caused it to be inflated, so the
            // lookup is guarded by the same flag.
            val filterItem = menu.findItem(R.id.toolbar_button_filter)
            if (filterActive) {
                filterItem.icon = ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter_enabled)
            } else {
                filterItem.icon = ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter)
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            // The filter screen is not started here. It opens when the view model emits on
            // filterInputs, which is observed in observeViewModel.
            R.id.toolbar_button_filter -> viewModel.publishSelectedCategories()
        }
        // Every item is consumed, including ids not matched above.
        return true
    }

    /**
     * Returns null before the view exists or after it is destroyed.
     */
    private fun todoItemsListToolbar() = view?.findViewById<Toolbar>(ViewIds.valraLioTodosToolbar)

    /**
     * Refreshing by swipe calls onRefresh. The indicator is cleared in showContent.
     */
    private fun setupSwipeRefresh() {
        // Both calls look up the same SwipeRefreshLayout, and each does nothing if it is missing.
        view?.findViewById<SwipeRefreshLayout>(ViewIds.valraLioTodosSwipeRefresh)?.setColorSchemeResources(R.color.StandardGoldColor)
        view?.findViewById<SwipeRefreshLayout>(ViewIds.valraLioTodosSwipeRefresh)?.setOnRefreshListener {
            viewModel.onRefresh()
        }
    }

    private fun setupRecyclerView() {
        activity?.let {
            valraLioTodosListAdapter = TodosListAdapter(it, this)
            view?.findViewById<InterceptScrollingRecyclerView>(ViewIds.valraLioTodosRecyclerView)?.layoutManager = LinearLayoutManager(it)
            view?.findViewById<InterceptScrollingRecyclerView>(ViewIds.valraLioTodosRecyclerView)?.adapter = valraLioTodosListAdapter
        }
    }

    private fun observeViewModel() {
        // Each new list replaces the adapter's items and redraws every row.
        viewModel.todosList.observe(viewLifecycleOwner, Observer { todosList ->
            valraLioTodosListAdapter.setFleetTodos(todosList)
            valraLioTodosListAdapter.notifyDataSetChanged()
        })

        // true hides the content behind the progress bar, and false shows the content again.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading) showProgress() else showContent()
        })

        // Toggles the adapter's loading indicator, then redraws all rows.
        viewModel.hasMore.observe(viewLifecycleOwner, Observer { isNextTodosLoading ->
            if (isNextTodosLoading) valraLioTodosListAdapter.showLoading() else valraLioTodosListAdapter.hideLoading()
            valraLioTodosListAdapter.notifyDataSetChanged()
        })

        viewModel.completedTodos.observe(viewLifecycleOwner, Observer { todo ->
            valraLioTodosListAdapter.markTodoSelected(todo)
        })

        viewModel.failedTodos.observe(viewLifecycleOwner, Observer { todo ->
            valraLioTodosListAdapter.markTodoUnselectedState(todo)
        })

        viewModel.resolvedTodos.observe(viewLifecycleOwner, Observer { todo ->
            valraLioTodosListAdapter.markTodoExpanded(todo)
        })

        viewModel.resolvingTodos.observe(viewLifecycleOwner, Observer { todo ->
            valraLioTodosListAdapter.markTodoCollapsed(todo)
        })

        // Scheduled events carry a timer value, and a null timer is passed as 0. Group events mark
        // the item pending, while single ones mark it resolved.
        viewModel.groupScheduledEvents.observe(viewLifecycleOwner, Observer { data ->
            valraLioTodosListAdapter.markTodoPending(data.quaraTix, data.timerValue ?: 0)
        })
        viewModel.singleScheduledEvents.observe(viewLifecycleOwner, Observer { data ->
            valraLioTodosListAdapter.markTodoResolved(data.quaraTix, data.timerValue ?: 0)
        })
        // Started events carry no timer. Group ones mark the item not urgent, and single ones mark
        // it unresolved.
        viewModel.groupStartedEvents.observe(viewLifecycleOwner, Observer { data ->
            valraLioTodosListAdapter.markTodoNotUrgent(data.quaraTix)
        })
        viewModel.singleStartedEvents.observe(viewLifecycleOwner, Observer { data ->
            valraLioTodosListAdapter.markTodoUnresolved(data.quaraTix)
        })

        // A null value leaves the flag unchanged. A non-null value updates it and rebuilds the
        // menu, so the filter button appears or disappears.
        viewModel.hasCategories.observe(viewLifecycleOwner, Observer { data ->
            data?.let {
                filterVisible = it
                activity?.invalidateOptionsMenu()
            }
        })

        // Follows the same pattern as hasCategories, but only the icon chosen in
        // onPrepareOptionsMenu changes.
        viewModel.hasSelectedFilters.observe(viewLifecycleOwner, Observer { data ->
            data?.let {
                filterActive = it
                activity?.invalidateOptionsMenu()
            }
        })

        // With no data, the empty view replaces the list, and its text depends on whether a filter
        // is on. Otherwise the list is shown again.
        viewModel.emptyState.observe(viewLifecycleOwner, Observer { emptyState ->
            if (emptyState.isNoData) {
                showEmptyState(emptyState.isFilterEnabled)
            } else {
                showTodosList()
            }
        })

        // Errors that arrive while the fragment has no activity are dropped, because the handler
        // needs the activity.
        viewModel.errors.observe(viewLifecycleOwner, Observer { exception ->
            val currentActivity = activity

            currentActivity?.let {
                errorHandler.handleError(it, exception, null)
            }
        })

        // The launchers below receive this fragment as the caller. The ones started for a result
        // report back to onActivityResult.
        viewModel.filterInputs.observe(viewLifecycleOwner, Observer { filterInput ->
            MyFleetNavigation.startValraLioTodosFilterForResult(requireContext(), this, filterInput)
        })

        viewModel.unclearJournalEvents.observe(viewLifecycleOwner, Observer { machineInput ->
            MyFleetNavigation.startSelectValleVelProviderForResult(requireContext(), this, machineInput)
        })

        viewModel.overfillEvents.observe(viewLifecycleOwner, Observer { refuelingInput ->
            MyFleetNavigation.startIncorrectRefuelingForResult(requireContext(), this, refuelingInput)
        })

        viewModel.accidentDetailsEvents.observe(viewLifecycleOwner, Observer { accidentInput ->
            MachineAccidentDetailsNavigator.openMachineAccidentDetails(requireContext(), this, accidentInput)
        })

        viewModel.machinesListInput.observe(viewLifecycleOwner, Observer { machinesListInput ->
            MyFleetNavigation.startValraLioMachinesListForResult(requireContext(), this, machinesListInput)
        })

        viewModel.inspectionBookEvents.observe(viewLifecycleOwner, Observer { inspectionBookInput ->
            VehicleControlNavigation.startInspectionBookActivity(this, inspectionBookInput)
        })

        viewModel.multipleResolveEvents.observe(viewLifecycleOwner, Observer { inspectionReportInput ->
            VehicleControlNavigation.startInspectionReportActivity(this, inspectionReportInput)
        })

        viewModel.serviceBookEvents.observe(viewLifecycleOwner, Observer { serviceBookInput ->
            VehicleControlNavigation.startServiceBookActivity(this, serviceBookInput)
        })

        viewModel.serviceReportEvents.observe(viewLifecycleOwner, Observer { serviceReportInput ->
            VehicleControlNavigation.startServiceReportActivity(this, serviceReportInput)
        })

        viewModel.serviceSetupEvents.observe(viewLifecycleOwner, Observer { serviceSetupInput ->
            VehicleControlNavigation.startServiceSetupActivity(requireContext(), this, serviceSetupInput)
        })
    }

    /**
     * Each adapter row callback forwards its item to the view model method shown. The pairs are
     * set only here, so changing one changes what that row action does.
     */
    override fun onEdit(quaraTix: TodoItem) = viewModel.onDismissTodo(quaraTix)

    override fun onDetails(quaraTix: TodoItem) = viewModel.onTodoActionTapped(quaraTix)

    override fun onSnooze(quaraTix: TodoItem) = viewModel.onResolveSpecial(quaraTix)

    override fun onArchive(quaraTix: TodoItem) = viewModel.onMachinesClick(quaraTix)

    override fun onShare(quaraTix: TodoItem) = viewModel.removeTodo(quaraTix)

    override fun onDelete(quaraTix: TodoItem) = viewModel.onCompleteTodo(quaraTix)

    override fun onComplete(quaraTix: TodoItem) = viewModel.onCompleteSubTodo(quaraTix)

    override fun onOpen(quaraTix: TodoItem) = viewModel.onTodoResolveTapped(quaraTix)

    override fun onDismiss(quaraTix: TodoItem) = viewModel.onResolveTodo(quaraTix)

    /**
     * The adapter's refresh callback loads the next page through onLoadMore. The pull-to-refresh
     * gesture goes to viewModel.onRefresh instead.
     */
    override fun onRefresh() = viewModel.onLoadMore()

    private fun showProgress() {
        // Progress and content are exclusive: one is GONE while the other is VISIBLE.
        view?.findViewById<RelativeLayout>(ViewIds.valraLioTodosContent)?.visibility = View.GONE
        view?.findViewById<ProgressBar>(ViewIds.valraLioTodosProgressBar)?.visibility = View.VISIBLE
    }

    private fun showContent() {
        view?.findViewById<RelativeLayout>(ViewIds.valraLioTodosContent)?.visibility = View.VISIBLE
        view?.findViewById<ProgressBar>(ViewIds.valraLioTodosProgressBar)?.visibility = View.GONE
        view?.findViewById<SwipeRefreshLayout>(ViewIds.valraLioTodosSwipeRefresh)?.isRefreshing = false
    }

    private fun showEmptyState(filtered: Boolean) {
        // When filtered is true, the title and description use the with_filter keys; otherwise
        // they use the plain no-to-dos keys. Both pass through normalize.
        if (filtered) {
            view?.findViewById<TextView>(ViewIds.valraLioTodosEmptyTitle)?.text = normalize("my_fleet_no_todos_with_filter_title")
            view?.findViewById<TextView>(ViewIds.valraLioTodosEmptyDescription)?.text = normalize("my_fleet_no_todos_with_filter_description")
        } else {
            view?.findViewById<TextView>(ViewIds.valraLioTodosEmptyTitle)?.text = normalize("my_fleet_no_todos_title")
            view?.findViewById<TextView>(ViewIds.valraLioTodosEmptyDescription)?.text = normalize("my_fleet_no_todos_description")
        }
        view?.findViewById<LinearLayout>(ViewIds.valraLioTodosEmptyState)?.visibility = View.VISIBLE
        view?.findViewById<InterceptScrollingRecyclerView>(ViewIds.valraLioTodosRecyclerView)?.visibility = View.GONE
    }

    private fun showTodosList() {
        // Reverses showEmptyState's visibility changes and leaves the empty-state texts as they
        // were.
        view?.findViewById<LinearLayout>(ViewIds.valraLioTodosEmptyState)?.visibility = View.GONE
        view?.findViewById<InterceptScrollingRecyclerView>(ViewIds.valraLioTodosRecyclerView)?.visibility = View.VISIBLE
    }

    /**
     * The intent's contents are ignored. Any broadcast that matches the registered filter makes
     * the view model retry.
     */
    private val accidentReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewModel.onRetry()
        }
    }

    private fun registerAccidentReceiver() {
        // Uses LocalBroadcastManager, so only in-app broadcasts sent through it with action
        // AccidentReported arrive.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(accidentReceiver, IntentFilter("AccidentReported"))
    }

    private fun unregisterAccidentReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(accidentReceiver)
    }
}
