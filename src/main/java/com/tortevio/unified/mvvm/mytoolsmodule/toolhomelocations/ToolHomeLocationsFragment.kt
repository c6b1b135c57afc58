/*
 * Shows a tabbed pager whose pages are either a users list or a vehicles list, with a search bar
 * that is driven through a view model shared with the activity. onViewCreated reads the launch
 * input from the activity intent, builds the search controller and the pager, wires listeners, and
 * starts observing the view model before it pushes the current home location and asks for tabs.
 * Page changes from swipes and from the view model both end in viewModel.selectTab, and typed
 * search text goes to setSearchKeyword. When the view model emits a home location, the activity
 * finishes with that location as its result.
 */
package com.tortevio.unified.mvvm.mytoolsmodule.toolhomelocations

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
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.fleet2.ObjectType
import i18n.normalize
import app.paging.FragmentProvider
import app.paging.PagingAdapter
import app.paging.PagingTabItem
import app.tool.HomeLocation
import app.tools.home.ToolHomeLocationsViewModel
import app.toollink.ToolLinkViewModel
import app.toolvehicles.ToolVehiclesListInputDataContainer
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mytoolsmodule.tooluserslist.ToolUsersListFragment
import com.tortevio.unified.mvvm.mytoolsmodule.toolvehicleslist.ToolVehiclesListFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import search.SearchViewController
import tools.ToolNavigator
import ui.ToolUsersListInputDataContainer
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Implementing FragmentProvider lets the PagingAdapter, which gets this fragment as its
 * dataSource, ask createFragment to build each tab's page.
 */
class ToolHomeLocationsFragment : BaseFragment(), FragmentProvider {

    val viewModel: ToolHomeLocationsViewModel by sharedViewModel()
    private val secondViewModel by sharedViewModel<ToolLinkViewModel>()
    /**
     * Stays -1 when the intent carries no input; it is passed unchanged to every child list
     * fragment.
     */
    private var selectedId: Int = -1

    /**
     * These three lateinit fields are assigned in onViewCreated and the setup methods, and the
     * observers and createFragment read them, so they must be set before observation starts or the
     * adapter builds pages.
     */
    lateinit var searchViewController: SearchViewController
    lateinit var homeLocationsTabPagerAdapter: PagingAdapter
    lateinit var homeLocation: HomeLocation

    // =====================================================
    // LIFECYCLE
    // =====================================================
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.tool_home_locations_layout, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(toolbar = view.findViewById<Toolbar>(ViewIds.toolbar))
        setActionBarTitle(title = normalize("tool_home_location_title"))
        enableHomeButton()
        setHasOptionsMenu(true)


        // Input
        val input = ToolNavigator.getToolHomeLocationsInput(activity?.intent)

        // companyId from the launch input becomes selectedId; a missing intent or missing input
        // gives -1.
        selectedId = input?.companyId ?: -1
        // With no input, an empty HomeLocation() is used, so createFragment can always read its
        // type and id.
        homeLocation = input?.toolHomeLocation ?: HomeLocation()

        // The order matters: setupSearchView and setupViewPager assign searchViewController and
        // homeLocationsTabPagerAdapter, which the observers touch, so observeViewModel must come
        // after them.
        setupSearchView()
        setupViewPager()
        setupClickListeners()
        observeViewModel()

        // ViewModel init
        viewModel.setCurrentHomeLocation(homeLocation)
        // Loaded tabs arrive through viewModel.tabs, observed above, which fills the pager
        // adapter.
        viewModel.loadTabs()
    }

    // =====================================================
    // OBSERVERS
    // =====================================================
    private fun observeViewModel() {
        // Observe tabs from ViewModel
        viewModel.tabs.observe(this) { tabs ->
            if (tabs != null) {
                // Replacing the items and calling notifyDataSetChanged makes the ViewPager ask the
                // adapter for pages again, which reaches createFragment for each new page.
                homeLocationsTabPagerAdapter.items = tabs
                homeLocationsTabPagerAdapter.notifyDataSetChanged()
            }
        }

        // Observe tab index
        viewModel.tabIndex.observe(this) { index ->
            selectTab(index)
        }

        // Observe search visibility
        viewModel.searchVisible.observe(this) { visible ->
            if (visible == true) {
                searchViewController.show()
            } else {
                // A null or false value hides the search bar.
                searchViewController.hide()
            }
        }

        // Observe match count
        viewModel.selectedTabIndex.observe(this) { matchCount ->
            if (matchCount != null) {
                // The value observed from selectedTabIndex is used as the match count shown in the
                // search bar; null values are ignored.
                searchViewController.setMatchesCount(matchCount)
            }
        }

        // Observe selected type for search placeholder
        viewModel.selectedType.observe(this) { type ->
            updateSearchPlaceholder(type)
        }

        // Observe navigation events
        viewModel.homeLocation.observe(this) { location ->
            if (location != null) {
                // Any non-null location ends this screen and hands that location back through the
                // activity result.
                ToolNavigator.finishWithToolHomeLocation(requireActivity(), location)
            }
        }
    }

    // =====================================================
    // FRAGMENT CREATION
    // =====================================================
    // region FragmentProvider implementation
    override fun createFragment(pagingTabItem: PagingTabItem): Fragment =
        when {
            // The safe cast makes any tab whose anObject is not ObjectType.user, including
            // non-ObjectType values, fall through to the vehicles page.
            pagingTabItem.anObject as? ObjectType == ObjectType.user -> {
                // The users page gets the home location id only when that location is itself of
                // user type; for example, a vehicle-type location with id 12 still gives the users
                // page -1.
                val homeLocationId = if (homeLocation.type == ObjectType.user)
                    homeLocation.homeLocationId
                else
                    -1
                createUsersFragment(companyId = homeLocationId)
            }

            else -> {
                // Unlike the users page, the vehicles page gets homeLocationId whatever the
                // location's type is.
                createVehiclesFragment(companyId = homeLocation.homeLocationId)
            }
        }

    private fun createUsersFragment(companyId: Int): ToolUsersListFragment =
        ToolUsersListFragment().apply {
            val listDataContainer = ToolUsersListInputDataContainer(companyId, selectedId, false)
            // Input goes into the arguments bundle, which is set here before the adapter attaches
            // the fragment.
            arguments = Bundle().apply {
                ToolNavigator.putToolUsersListInput(this, listDataContainer)
            }
        }

    private fun createVehiclesFragment(companyId: Int): ToolVehiclesListFragment =
        ToolVehiclesListFragment().apply {
            val listDataContainer = ToolVehiclesListInputDataContainer(companyId, selectedId)

            arguments = Bundle().apply {
                ToolNavigator.putSolvoTorListInput(this, listDataContainer)
            }
        }

    // endregion

    // =====================================================
    // CLICK LISTENERS
    // =====================================================
    private fun setupClickListeners() {
        // The close button goes through the view model instead of the controller, so hiding
        // happens in the searchVisible observer.
        requireView().findViewById<Button>(ViewIds.searchCloseButton)
            .setOnClickListener { viewModel.hideSearch() }
    }

    // =====================================================
    // VIEW PAGER SETUP
    // =====================================================
    private fun setupViewPager() {
        // The block runs only while the fragment is attached to an activity, which is the case
        // during onViewCreated.
        activity?.let { currentActivity ->
            homeLocationsTabPagerAdapter = PagingAdapter(
                currentActivity,
                childFragmentManager,
                dataSource = this
            )

            // The adapter is set before setupWithViewPager so the TabLayout can read the tab count
            // and titles from it.
            requireView().findViewById<ViewPager>(ViewIds.homeLocationsViewPager)
                .adapter = homeLocationsTabPagerAdapter

            requireView().findViewById<ViewPager>(ViewIds.homeLocationsViewPager)
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                        // Not needed
                    }

                    // A swipe or a tab tap reports the new position to the view model.
                    override fun onPageSelected(position: Int) {
                        viewModel.selectTab(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                        // Not needed
                    }
                })

            requireView().findViewById<TabLayout>(ViewIds.homeLocationsTabLayout)
                .setupWithViewPager(requireView().findViewById<ViewPager>(ViewIds.homeLocationsViewPager))
        }
    }

    /**
     * User type gets the users hint; every other type, vehicles included, gets the vehicles hint.
     */
    private fun updateSearchPlaceholder(type: ObjectType) {
        val hint = when (type) {
            ObjectType.user -> getString(R.string.users_search_placeholder)

            else -> getString(R.string.tool_vehicles_list_search_placeholder)
        }

        searchViewController.setPlaceholder(hint)
    }

    // =====================================================
    // UTILS
    // =====================================================
    private fun selectTab(index: Int) {
        // Moving the pager to a different page also fires onPageSelected above, which passes the
        // same index to viewModel.selectTab.
        requireView().findViewById<ViewPager>(ViewIds.homeLocationsViewPager).currentItem = index
        viewModel.selectTab(index)
    }

    // =====================================================
    // SEARCHVIEW
    // =====================================================
    private fun setupSearchView() {
        val activity = activity

        val searchView = requireView().findViewById<SearchView>(ViewIds.searchView)
        val suggestionView = requireView().findViewById<TextView>(ViewIds.searchMatchesTextView)
        val constraintLayout = requireView().findViewById<MotionLayout>(ViewIds.searchMotionLayout)

        searchViewController = SearchViewController(
            activity = activity,
            searchView = searchView,
            matchesTextView = suggestionView,
            container = constraintLayout
        )

        // ⭐ Placeholder
        val refreshObject = getString(R.string.users_search_placeholder)
        // The users hint is shown until selectedType emits and updateSearchPlaceholder replaces
        // it.
        searchViewController.setPlaceholder(refreshObject)

        // ⭐ Listener → llama al ViewModel
        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            override fun onQueryChanged(query: String): Boolean {
                // Each change to the query text is forwarded; returning true marks the change as
                // handled.
                viewModel.setSearchKeyword(query)
                return true
            }
        })
    }

    // =====================================================
    // OPTIONS MENU
    // =====================================================
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The inflated search item is handled by toolbar_button_search in onOptionsItemSelected,
        // which shows search through the view model.
        inflater.inflate(R.menu.toolbar_items_search, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's home arrow acts as the system back action.
            android.R.id.home -> activity?.onBackPressed()
            R.id.toolbar_button_search -> viewModel.showSearch()
            else -> {
            }
        }

        // True is returned for every item, unknown ones included, so no menu item is passed on to
        // other handlers.
        return true
    }

}
