/*
 * Hosts a tabbed, searchable overview of temperature machines, with a view pager of list
 * fragments, a search bar and toolbar actions, all driven by a TemperatureViewModel scoped to the
 * activity. onViewCreated sets up search, the pager, the buttons and the observers in that order,
 * then asks the view model for filter options, which become the tabs. Sensor broadcasts reach the
 * view model while the view exists. Between onResume and onPause, a connection monitor shows or
 * hides the activity's coordinator layout.
 */
package com.tortevio.unified.mvvm.temperaturemodule.temperaturemachinesoverview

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
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.temperaturemodule.temperaturemachineslist.TemperatureMachinesListFragment
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.unified.view.uicontrols.disabledswipeviewpager.DisabledSwipeViewPager
import com.google.android.material.tabs.TabLayout

import connection.ConnectionMonitor
import connection.ConnectionState

import app.errorhandling.ErrorHandler
import app.i18n.normalize as _t
import app.paging.FragmentProvider
import app.paging.PagingAdapter
import app.paging.PagingTabItem

import device.info.IntentExtras

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import search.SearchViewController

import temperature.TemperatureViewModel
import temperature2.TemperatureNavigation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class TemperatureMachinesOverviewFragment :
    BaseFragment(),
    FragmentProvider {
    /**
     * Assigned only in setupPager, and only when an activity is present, so the filterOptions
     * observer must not fire before setupPager has run.
     */
    lateinit var temperatureTabPagerAdapter: PagingAdapter
    /**
     * Assigned in setupSearch, which must run before observeViewModel because several observers
     * call into it.
     */
    lateinit var searchViewController: SearchViewController
    val errorHandler: ErrorHandler by inject()

    /**
     * Holds the connection subscription made in onResume; onPause disposes it, and the next resume
     * replaces the reference.
     */
    private var disposable: Disposable? = null

    /**
     * Scoped to the host activity, so it outlives this fragment's view and is shared with any
     * fragment that asks the same activity for it.
     */
    val viewModel by viewModel<TemperatureViewModel>(ownerProducer = { requireActivity() })

    private val sensorReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                val sensorValue = IntentExtras.getSensor(intent)
                viewModel.applySensorUpdate(sensorValue)
            }
        }

    private fun observeViewModel() {
        // LiveData replays its last value to a new observer, so a recreated view gets the previous
        // query back.
        viewModel.searchKeyword.observe(viewLifecycleOwner) {
            searchViewController.setQuery(it)
        }
        viewModel.machineListState.observe(viewLifecycleOwner) {
            // The matches count is the list size, so 12 machines show as 12.
            searchViewController.setMatchesCount(it.temperatureMachinesList.size)
        }
        // A null value is ignored, and a non-null list replaces all tabs at once, after which
        // notifyDataSetChanged rebuilds them.
        viewModel.filterOptions.observe(viewLifecycleOwner) { sides ->
            sides?.let {
                temperatureTabPagerAdapter.items = it
                temperatureTabPagerAdapter.notifyDataSetChanged()
            }
        }
        // Moving to a different page fires onPageSelected in setupPager, which reports the
        // position back through selectFilter.
        viewModel.selectedIndex.observe(viewLifecycleOwner) { item ->
            requireView().findViewById<DisabledSwipeViewPager>(ViewIds.pager).currentItem = item
        }
        viewModel.selectedMachineEvent.observe(viewLifecycleOwner) { machine ->
            TemperatureNavigation.openMachineDetails(requireContext(), this, machine)
        }
        // Null counts as not loading, so the indicator is hidden.
        viewModel.isRefreshing.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading == true) {
                searchViewController.showLoading()
            } else {
                searchViewController.hideLoading()
            }
        }

        viewModel.errorEvent.observe(viewLifecycleOwner) {
            // If the fragment has no activity at that moment, the error is dropped without
            // handling.
            activity?.let { activity ->
                errorHandler.handleError(
                    activity,
                    it,
                    null,
                )
            }
        }
    }

    private fun hideCoordinatorLayout() {
        // When the activity has no such layout, the method returns and changes nothing.
        val coLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout) ?: return
        coLayout.alpha = 0f
        coLayout.visibility = View.GONE
    }

    private fun registerSensorReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            sensorReceiver,
            IntentFilter("MachineSensorDescriptionUpdated"),
        )
    }

    private fun setupButtons() {
        requireView().findViewById<Button>(ViewIds.btn_tab_showOnMap).apply {
            setOnClickListener { viewModel.hideLoading() }
        }
    }

    private fun setupSearch() {
        searchViewController =
            SearchViewController(
                activity,
                requireView().findViewById<SearchView>(ViewIds.main_search_view),
                requireView().findViewById<TextView>(ViewIds.main_matches),
                requireView().findViewById<MotionLayout>(ViewIds.main_searchMotion),
            )
        // The placeholder is a localisation key passed through _t.
        searchViewController.setPlaceholder("machine_regnumber_name_search_placeholder"._t())
        searchViewController.setQueryListener(
            object : SearchViewController.SearchQueryListener {
                // Returning false leaves typing to the search view's default handling; searching
                // happens only on submit.
                override fun onQueryChanged(query: String): Boolean = false

                override fun onQuerySubmit(query: String): Boolean {
                    viewModel.search(query)
                    // Returning true marks the submit as handled by this listener.
                    return true
                }
            },
        )
    }

    private fun setupPager() {
        // With no activity nothing is set up, and temperatureTabPagerAdapter stays uninitialised.
        activity?.let {
            temperatureTabPagerAdapter = PagingAdapter(it, childFragmentManager, this)
            requireView().findViewById<DisabledSwipeViewPager>(ViewIds.pager).adapter = temperatureTabPagerAdapter
            requireView().findViewById<DisabledSwipeViewPager>(ViewIds.pager).pagingEnabled = true
            requireView().findViewById<DisabledSwipeViewPager>(ViewIds.pager).addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {}

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int,
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        // Swiping or picking a tab changes the view model's active filter to that
                        // page index.
                        viewModel.selectFilter(position)
                    }
                },
            )
            // Binding after the adapter is set lets the tab strip build its tabs from the
            // adapter's pages.
            requireView().findViewById<TabLayout>(ViewIds.pager_tab_strip).setupWithViewPager(requireView().findViewById<DisabledSwipeViewPager>(ViewIds.pager))
        }
    }

    override fun createFragment(pagingTabItem: PagingTabItem): Fragment {
        // pagingTabItem is ignored, so every tab gets the same kind of list fragment.
        return TemperatureMachinesListFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.temperature_machines_overview_layout, container, false)

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        inflater.inflate(R.menu.toolbar_items_search_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns true for every item, including ids not listed, so no other handler receives them.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.toolbar_button_refresh ->
                viewModel.refresh()
            R.id.toolbar_button_search ->
                viewModel.showLoading()
            android.R.id.home ->
                activity?.onBackPressed()
        }

        return true
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        enableHomeButton()
        setActionBarTitle("temperature"._t())
        // Without this, onCreateOptionsMenu is not called and the toolbar items never appear.
        setHasOptionsMenu(true)
        registerSensorReceiver()
        setupSearch()
        setupPager()
        setupButtons()
        observeViewModel()
        // Runs last, once the adapter and observers exist to receive the options.
        viewModel.loadFilterOptions()
    }

    private fun showCoordinatorLayout() {
        // Undoes hideCoordinatorLayout by restoring full opacity and visibility.
        val coLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout) ?: return
        coLayout.alpha = 1f
        coLayout.visibility = View.VISIBLE
    }

    private fun subscribeConnection() {
        // Monitoring runs on the io scheduler, but results are delivered on the main thread
        // because they change views; OPEN hides the layout and every other state shows it.
        disposable =
            ConnectionMonitor(requireActivity())
                .observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (it.state == ConnectionState.OPEN) {
                            hideCoordinatorLayout()
                        } else {
                            showCoordinatorLayout()
                        }
                    },
                )
    }

    private fun unregisterSensorReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(sensorReceiver)
    }

    private fun disposeSubscription() {
        // Does nothing if no subscription was made, and the reference is not cleared afterwards.
        disposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the registration in onViewCreated, so broadcasts stop once the view is gone.
        unregisterSensorReceiver()
    }

    override fun onResume() {
        super.onResume()
        // The subscription lives only while the fragment is resumed and is disposed again in
        // onPause.
        subscribeConnection()
    }

    override fun onPause() {
        super.onPause()
        disposeSubscription()
    }
}
