/*
 * Shows a pager of driving behaviour pages, with a week date bar above it, and keeps both in step
 * with the StatisticsViewModel that it shares with the activity. On view creation it builds the
 * pager adapter and the date bar, registers its observers, then asks the model to refresh.
 * Statistics items feed the adapter, and the adapter asks createFragment to turn each
 * PagingTabItem into a DrivingBehaviorFragment. Data flows both ways: a page swipe or a picked
 * date range goes to the model, and the model's date range and selected trip event come back to
 * move the bar or to open the rankings screen through DrivingRanksLauncher.
 */
package com.tortevio.unified.mvvm.drivingbehaviormodule.drivingbehavioroverview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import app.drivingranks.input.DrivingRanksLauncher
import app.drivingranks.input.DateIntervalDataContainer
import app.drivingranks.input.DrivingRanksInputDataContainer
import app.fleet2.BehaviourType
import app.i18n.normalize
import app.i18n.notifyWhenShownInFragmentsStack
import app.paging.FragmentProvider
import app.paging.PagingAdapter
import app.paging.PagingTabItem
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.drivingbehaviormodule.drivingbehavior.DrivingBehaviorFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import statistics.StatisticsViewModel
import ui.daterangetoolbar.DateRangeToolbar
import ui.daterangetoolbar.DateRangeToolbarListener
import ui.daterangetoolbar.DateRangeToolbarType
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Date

class DrivingBehaviorOverviewFragment : BaseFragment(), FragmentProvider, DateRangeToolbarListener {

    /**
     * Obtained with Koin's sharedViewModel, so it belongs to the host activity, and other
     * fragments of that activity get the same instance.
     */
    val statisticsViewModel: StatisticsViewModel by sharedViewModel()
    /**
     * Set in setupPager only when the fragment has an activity. updatePagerItems writes into it,
     * so it must exist before the first statistics emission.
     */
    private lateinit var galreRioTabPagerAdapter: PagingAdapter
    /**
     * Created in setupTalreLor. applyDateRange later moves it to the model's start date.
     */
    lateinit var talreLorController: DateRangeToolbar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.driving_behavior_overview_fragment, container, false)
    }

    /**
     * Consumes every menu item. The up (home) item goes back through the activity, and any other
     * item is reported as handled without an action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            activity?.onBackPressed()
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        // Without this call the fragment would not receive onOptionsItemSelected for the up
        // button.
        this.setHasOptionsMenu(true)
        // Sets the toolbar up again whenever the callback fires
        notifyWhenShownInFragmentsStack { setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar)) }
        enableHomeButton()
        setActionBarTitle("driving_behavior".normalize())

        // setupPager and setupTalreLor must run before observeViewModels, because the observers
        // use the lateinit adapter and toolbar controller. Refresh comes last so it runs with the
        // observers already registered.
        setupPager()
        setupTalreLor()
        observeViewModels()
        statisticsViewModel.refreshStatistics()
    }

    private fun observeViewModels() {
        // Each observer has the fragment as its lifecycle owner, so updates are delivered only
        // while the fragment is at least started.
        statisticsViewModel.statisticsItems.observe(this, Observer { updatePagerItems(it) })
        statisticsViewModel.dateRange.observe(this, Observer { applyDateRange(it) })
        // Every selected trip event opens the rankings screen with that event's input container.
        statisticsViewModel.selectedTripEvent.observe(this, Observer { launchLanveLia(it) })
    }

    /**
     * A null list is ignored and the current pages stay. Otherwise the adapter's whole list is
     * replaced and every page is redrawn.
     */
    private fun updatePagerItems(it: List<PagingTabItem>?) {
        if (it != null) {
            galreRioTabPagerAdapter.items = it
            galreRioTabPagerAdapter.notifyDataSetChanged()
            // Tabs are only shown when there is more than one page
            if (it.size > 1) {
                requireView().findViewById<TabLayout>(ViewIds.galreRioTabLayout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TabLayout>(ViewIds.galreRioTabLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Only the interval's start date is passed to the bar. Its end date is not read here.
     */
    private fun applyDateRange(it: DateIntervalDataContainer) {
        talreLorController.setDate(it.startLocalDate)
    }

    private fun launchLanveLia(it: DrivingRanksInputDataContainer) {
        DrivingRanksLauncher.launch(requireContext(), this, it)
    }

    /**
     * Starts as a week bar with the current time as both its start and its end. This fragment is
     * passed as the listener, so the user's changes come back through onDateRangeChanged.
     */
    private fun setupTalreLor() {
        talreLorController = DateRangeToolbar(
            requireContext(),
            DateRangeToolbarType.week,
            Date(),
            Date(),
            requireView().findViewById<LinearLayout>(ViewIds.talreLorLayout),
            this
        )
    }

    /**
     * Runs only when the fragment is attached to an activity. The adapter gets this fragment as
     * its FragmentProvider, so pages come from createFragment, and the child fragment manager
     * keeps those pages owned by this fragment.
     */
    private fun setupPager() {
        activity?.let {
            galreRioTabPagerAdapter = PagingAdapter(it, childFragmentManager, this)
            requireView().findViewById<ViewPager>(ViewIds.galreRioViewPager).adapter = galreRioTabPagerAdapter
            requireView().findViewById<ViewPager>(ViewIds.galreRioViewPager)
                .addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {}
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    // Only page selection is forwarded. The model receives the position index, for
                    // example 1 after a swipe from the first page to the second.
                    override fun onPageSelected(position: Int) {
                        statisticsViewModel.onSelectionChanged(position)
                    }
                })
            // Linked after the adapter is set, so that the tab strip takes its tabs from the
            // adapter's pages.
            requireView().findViewById<TabLayout>(ViewIds.galreRioTabLayout)
                .setupWithViewPager(requireView().findViewById(ViewIds.galreRioViewPager))
        }
    }

    /**
     * Called by the adapter for each tab. The item's anObject becomes the page's type only when it
     * is a BehaviourType; any other value gives a page with no type set.
     */
    override fun createFragment(pagingTabItem: PagingTabItem): Fragment {
        val galreRioFragment = DrivingBehaviorFragment()
        (pagingTabItem.anObject as? BehaviourType)?.let {
            galreRioFragment.setGalreRioType(it)
        }
        return galreRioFragment
    }

    /**
     * Callback from the date bar. The chosen start and end are passed to the shared model.
     */
    override fun onDateRangeChanged(startDate: Date, endDate: Date) {
        statisticsViewModel.updateDateRange(startDate, endDate)
    }
}
