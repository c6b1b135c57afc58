/*
 * Shows work-order tickets as tabbed pages with a search bar and toolbar menu, and the shared
 * WorkOrderViewModel drives all of it. onViewCreated sets up the toolbar, search view, pager and
 * filter button first, then attaches the LiveData observers, and last gives the fragment arguments
 * to the view model and asks it to refresh the tabs. The observers update the pager, the menu and
 * the title, and open other screens. Results from those screens come back through onActivityResult
 * and go back to the view model. From onResume to onPause, a connection-monitor subscription hides
 * or shows the activity's coordinator layout.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.workordermodule.workorderoverview

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.workordermodule.workorderticketslist.WorkOrderTicketsListFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import app.companies.SelectProjectNavigator
import connection.ConnectionEvent
import connection.ConnectionMonitor
import connection.ConnectionState
import app.dialogs2.WorkOrderDialogs
import app.errorhandling.ErrorHandler
import app.fleet2.WorkOrderStatus
import app.i18n.normalize
import app.i18n.notifyWhenShownInFragmentsStack
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.LazyThreadSafetyMode.SYNCHRONIZED
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import app.paging.FragmentProvider
import app.paging.PagingAdapter
import app.paging.PagingTabItem
import search.SearchViewController
import app.ticket.ProjectSummary
import workorder.WorkOrderFilterViewModel
import workorder.WorkOrderInput
import workorder.WorkOrderNavigation
import workorder.WorkOrderOverviewSettingsContainer
import workorder.WorkOrderSettingsDataContainer
import workorder.WorkOrderTicketDetailsDataContainer
import workorders.WorkOrderViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WorkOrderOverviewFragment : BaseFragment(), FragmentProvider {

    /**
     * Replaced on every onResume and disposed on every onPause, so it holds a live subscription
     * only while the fragment is resumed.
     */
    private var subscription: Disposable? = null

    /**
     * Set only in initViewPager, and only when the fragment has an activity. The tabs and
     * pageIndex observers read it, so it must be set before observeViewModel runs.
     */
    private lateinit var workOrderTabPagerAdapter: PagingAdapter

    // Both view models are shared with the hosting activity
    val overviewViewModel by lazy(NONE) {
        resolveViewModel(
            WorkOrderViewModel::class,
            requireActivity().viewModelStore,
            extras = defaultViewModelCreationExtras,
            scope = getKoinScope()
        )
    }

    val tabsViewModel by lazy(NONE) {
        resolveViewModel(
            WorkOrderFilterViewModel::class,
            requireActivity().viewModelStore,
            extras = defaultViewModelCreationExtras,
            scope = getKoinScope()
        )
    }

    /**
     * Resolved from the Koin scope on first access and then reused for the rest of the fragment's
     * life.
     */
    val errorReporter by lazy(SYNCHRONIZED) { getKoinScope().get<ErrorHandler>() }

    val dialogHelper by lazy(SYNCHRONIZED) { getKoinScope().get<WorkOrderDialogs>() }

    /**
     * Created in initSearchView. The searchVisible observer calls showLoading and hideLoading on
     * it.
     */
    lateinit var searchViewController: SearchViewController

    /**
     * Changed only by the filterEnabled observer. onCreateOptionsMenu reads it to choose between
     * the menu with the add button and the one without.
     */
    private var showAddButton = true

    /**
     * Clearing first matters because invalidateOptionsMenu calls this again. Without the clear,
     * the newly inflated items would be added to the old ones.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        if (showAddButton) {
            inflater.inflate(R.menu.toolbar_items_filter_search_add, menu)
        } else {
            inflater.inflate(R.menu.toolbar_items_filter_search, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.work_order_overview_fragment, container, false)
    }

    /**
     * Runs last among the setup steps in onViewCreated. LiveData can deliver its current value as
     * soon as an observer is attached, so the pager adapter and search controller must already
     * exist.
     */
    private fun observeViewModel() {
        overviewViewModel.apply {
            // These observers are bound to the view's lifecycle. Several
            // handlers call requireView(), searchViewController or workOrderTabPagerAdapter.
            pageIndex.observe(viewLifecycleOwner) { selectTab(it) }
            editorEvent.observe(viewLifecycleOwner) { showShareDialog(it) }
            reloadEvent.observe(viewLifecycleOwner) { openNewWorkOrder(it) }
            listState.observe(viewLifecycleOwner) { openDataContainer(it) }
            assignedCount.observe(viewLifecycleOwner) { showTicketDialog(it) }
            tabs.observe(viewLifecycleOwner) { updateTabs(it) }
            filterEnabled.observe(viewLifecycleOwner) { updateOptionsMenu(it) }
            title.observe(viewLifecycleOwner) { handleTitle(it) }
            filterState.observe(viewLifecycleOwner) { onHeaderUpdated(it) }
            searchVisible.observe(viewLifecycleOwner) { updateSearchLoading(it) }
            createEvent.observe(viewLifecycleOwner) { openCustomerPicker(it) }
            errorEvent.observe(viewLifecycleOwner) { showError(it) }
        }
    }

    /**
     * Negative indexes and indexes past the current tab list are ignored. For example, index 3
     * with two tabs does nothing, and index 1 with two tabs selects the second page.
     */
    private fun selectTab(tabIndex: Int) {
        if (tabIndex < 0) return
        if (tabIndex < workOrderTabPagerAdapter.items.size) {
            requireView().findViewById<ViewPager>(ViewIds.workOrderViewPager).setCurrentItem(tabIndex)
        }
    }

    /**
     * Null details mean there is nothing to open. Otherwise the ticket template, id, project,
     * status and action type are passed as they are to the details launcher.
     */
    private fun showShareDialog(details: WorkOrderTicketDetailsDataContainer?) {
        if (details != null){
            WorkOrderNavigation.Launcher.openTicketDetails(requireContext(), this, details.ticketTemplate, details.ticketId, details.ticketProject, details.status, details.actionType)
        }
    }

    /**
     * Null counts as not loading, so the spinner is hidden.
     */
    private fun updateSearchLoading(loading: Boolean?) {
        if (loading == true) {
            searchViewController.showLoading()
        } else {
            searchViewController.hideLoading()
        }
    }

    /**
     * The event value is not used. A picked project comes back through the requestCode 8001 /
     * resultCode 8002 branch of onActivityResult, which reads it with
     * SelectProjectNavigator.getTicketProject.
     */
    private fun openCustomerPicker(event: Void?) {
        SelectProjectNavigator.startFromFragment(
            requireContext(),
            this,
            "work_order_customers".normalize(),
            "work_order_select_customer_description".normalize(),
            false,
            false,
            true
        )
    }

    /**
     * Nothing is reported while the fragment is detached from its activity. A null error is passed
     * to the handler unchanged.
     */
    private fun showError(error: Throwable?) {
        activity?.let {
            errorReporter.handleError(it, error, null)
        }
    }

    private fun openNewWorkOrder(event: Void?) {
        WorkOrderNavigation.Launcher.openTemplatesList(requireContext(), this)
    }

    private fun openDataContainer(dataContainer: WorkOrderSettingsDataContainer) {
        WorkOrderNavigation.Launcher.openSettingsActivity(requireContext(), this, dataContainer)
    }

    /**
     * Only the first callback does anything: it loads the page for ticketId, which must be
     * non-null when it runs. The second callback is a no-op.
     */
    private fun showTicketDialog(ticketId: Int?) {
        dialogHelper.showNewTicket(requireContext(), {
            overviewViewModel.loadPage(ticketId!!)
        }, {})
    }

    /**
     * Null lists are ignored. The adapter always gets the new list, but the tab strip shows only
     * for two or more tabs. For example, a single tab leaves one page with the strip set to GONE.
     */
    private fun updateTabs(tabs: List<PagingTabItem>?) {
        if (tabs != null) {
            workOrderTabPagerAdapter.items = tabs
            workOrderTabPagerAdapter.notifyDataSetChanged()
            if (tabs.size > 1) {
                requireView().findViewById<TabLayout>(ViewIds.workOrderTabLayout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TabLayout>(ViewIds.workOrderTabLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Null leaves the menu alone. A value is stored first, then the invalidate makes
     * onCreateOptionsMenu inflate the matching resource.
     */
    private fun updateOptionsMenu(enabled: Boolean?) {
        if (enabled != null) {
            showAddButton = enabled
            activity?.invalidateOptionsMenu()
        }
    }

    private fun handleTitle(title: String) {
        setActionBarTitle(title)
    }

    /**
     * Forwards the current project and status to the filter view model.
     */
    private fun onHeaderUpdated(header: WorkOrderOverviewSettingsContainer) {
        tabsViewModel.postSelectedTicketField(header.ticketProject)
        tabsViewModel.postSelectedStatus(header.ticketStatus)
    }

    /**
     * Looks up the view in the activity's layout, not the fragment's. If that layout has no such
     * view, nothing happens. It sets both alpha and visibility; showCoordinatorLayout reverses
     * both.
     */
    private fun hideCoordinatorLayout() {
        val coordinatorLayout: CoordinatorLayout? = requireActivity().findViewById(ViewIds.coordinatorLayout)
        coordinatorLayout ?: return
        coordinatorLayout.alpha = 0f
        coordinatorLayout.visibility = View.GONE
    }

    private fun showCoordinatorLayout() {
        val coordinatorLayout: CoordinatorLayout? = requireActivity().findViewById(ViewIds.coordinatorLayout)
        coordinatorLayout ?: return
        coordinatorLayout.alpha = 1f
        coordinatorLayout.visibility = View.VISIBLE
    }

    private fun initFilterButton() {
        requireView().findViewById<Button>(ViewIds.filterButton).setOnClickListener {
            onFilterButtonClick(it)
        }
    }

    private fun onFilterButtonClick(view: View) {
        overviewViewModel.clearSearch()
    }

    /**
     * The matches label starts hidden. Each query change goes to the view model, and returning
     * true reports the query as handled.
     */
    private fun initSearchView() {
        requireView().findViewById<TextView>(ViewIds.searchMatchesTextView).visibility = View.GONE
        val activity = activity
        val searchBar: SearchView = requireView().findViewById(ViewIds.searchView)
        searchViewController = SearchViewController(
            activity,
            searchBar,
            matchesTextView = requireView().findViewById(ViewIds.searchMatchesTextView),
            container = requireView().findViewById<MotionLayout>(ViewIds.searchMotionLayout)
        )
        val searchPlaceholder = getString(R.string.work_order_search_placeholder)
        searchViewController.setPlaceholder(searchPlaceholder)
        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            override fun onQueryChanged(query: String): Boolean {
                overviewViewModel.search(query)
                return true
            }
        })
    }

    /**
     * The fragment passes itself to PagingAdapter as the FragmentProvider, so createFragment
     * builds each page. A selected page is reported to the view model by position. Linking the
     * TabLayout to the same ViewPager keeps tab clicks and swipes in sync.
     */
    private fun initViewPager() {
        activity?.let {
            workOrderTabPagerAdapter = PagingAdapter(it, childFragmentManager, this)
            requireView().findViewById<ViewPager>(ViewIds.workOrderViewPager).adapter = workOrderTabPagerAdapter
            requireView().findViewById<ViewPager>(ViewIds.workOrderViewPager).addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    overviewViewModel.setTabVisibility(position)
                }
            })
            requireView().findViewById<TabLayout>(ViewIds.workOrderTabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(ViewIds.workOrderViewPager))
        }
    }

    /**
     * Connection events are watched on the io scheduler and handled on the main thread. An OPEN
     * state hides the coordinator layout, and any other state shows it.
     */
    private fun subscribeDrawerEvents() {
        subscription = ConnectionMonitor(requireActivity()).observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { connectionEvent: ConnectionEvent ->
                if (connectionEvent.state === ConnectionState.OPEN) {
                    hideCoordinatorLayout()
                } else {
                    showCoordinatorLayout()
                }
            }
    }

    /**
     * Nothing happens if no subscription was made.
     */
    private fun disposeSubscriptions() {
        subscription?.dispose()
    }

    /**
     * Every tab gets a new WorkOrderTicketsListFragment. If the tab item's anObject is not a
     * WorkOrderInput, the page gets no input data.
     */
    override fun createFragment(pagingTabItem: PagingTabItem): Fragment {
        val fragment = WorkOrderTicketsListFragment()
        (pagingTabItem.anObject as? WorkOrderInput)?.let { fragment.setWorkOrderInputData(it) }
        return fragment
    }

    /**
     * Each request code has its own checks, and each result code leads to one view-model call.
     * Request 1002 either applies the returned settings (2000) or starts polling (2001). Request
     * 1003 sets the chosen templates (2002), and 8001 attaches the picked project (8002). For
     * request 1004, 2003 passes a ticket id, 2004 refreshes the list and 2005 selects the returned
     * ticket. Any other pair is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1002) {

            if (resultCode == 2000) {
                val dataContainer = WorkOrderNavigation.Launcher.getSettingsExtra(data)
                overviewViewModel.setSelection(dataContainer)
            }

            if (resultCode == 2001) {
                overviewViewModel.startPolling()
            }
        }

        if (requestCode == 1003) {
            if (resultCode == 2002) {
                val templates = WorkOrderNavigation.Launcher.getTemplatesExtra(data)
                overviewViewModel.selectAsset(templates)
            }
        }

        if (requestCode == 8001) {
            if (resultCode == 8002) {
                val project = SelectProjectNavigator.getTicketProject(data)
                overviewViewModel.attachItem(project)
            }
        }

        if (requestCode == 1004) {
            if (resultCode == 2003) {
                val ticketId = WorkOrderNavigation.Launcher.getTicketIdExtra(data)
                overviewViewModel.onAssignedCount(ticketId)
            }
            if (resultCode == 2004) {
                overviewViewModel.onListRefreshed()
            }
            if (resultCode == 2005) {
                overviewViewModel.selectTicket(WorkOrderNavigation.Launcher.getTicketExtra(data))
            }
        }
    }

    /**
     * Add, filter and search only notify the view model, which may then open screens through its
     * events. Returns true for every item, including ones not listed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.toolbar_button_add -> {
                overviewViewModel.reload()
            }
            R.id.toolbar_button_filter -> {
                overviewViewModel.showTicketsList()
            }
            R.id.toolbar_button_search -> {
                overviewViewModel.showSearch()
            }
            android.R.id.home -> activity?.onBackPressed()
            else -> {}
        }
        return true
    }

    /**
     * Disposes the connection subscription that onResume created.
     */
    override fun onPause() {
        super.onPause()
        disposeSubscriptions()
    }

    /**
     * Subscribes again on every resume, so the layout follows the current connection state while
     * the fragment is in front.
     */
    override fun onResume() {
        super.onResume()
        subscribeDrawerEvents()
    }

    /**
     * The toolbar is set up again whenever the fragment reappears in the stack. Setup order
     * matters: views, then pager and search controller, then observers, then filter arguments and
     * the tab refresh.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById(ViewIds.toolbar))
        setHasOptionsMenu(true)
        notifyWhenShownInFragmentsStack {
            setupToolbar(requireView().findViewById(ViewIds.toolbar))
        }
        enableHomeButton()
        initSearchView()
        initViewPager()
        initFilterButton()
        observeViewModel()
        // Reads project and status from the arguments that newInstance wrote, so both can be null.
        val launcher = WorkOrderNavigation.Launcher
        val ticketProject = launcher.getTicketProjectArgument(arguments)
        val ticketStatus = launcher.getTicketStatusArgument(arguments)

        // Sends the filter before refreshTabs, so the tabs are built from the argument values.
        overviewViewModel.updateFilter(ticketProject, ticketStatus)
        overviewViewModel.refreshTabs()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Both values are optional and stored in the arguments, so they survive fragment
         * re-creation and onViewCreated reads them back.
         */
        fun newInstance(
            projectSummary: ProjectSummary?,
            status: WorkOrderStatus?
        ): WorkOrderOverviewFragment {
            val fragment = WorkOrderOverviewFragment()
            // A newly built fragment has no arguments yet, so in practice a new Bundle is created
            // here.
            val args = fragment.arguments ?: Bundle()
            val launcher = WorkOrderNavigation.Launcher
            launcher.putTicketProjectArgument(args, projectSummary)
            launcher.putTicketStatusArgument(args, status)
            fragment.arguments = args
            return fragment
        }
    }
}
