/*
 * A screen hosting a toolbar, a search view and a ViewPager of rental tabs, each tab a
 * RentalMachinesListFragment made in createFragment. It shares VehicleStatusViewModel with the
 * tabs, so search text typed here reaches them. The count they report comes back to the search
 * controller, and their open and edit requests return here as events that navigate to details.
 * Events from RentalEventViewModel trigger a reload or dismiss and then go back. onViewCreated
 * reads the office first, then builds the views, registers observers and finally loads the status
 * options.
 */
package com.tortevio.unified.mvvm.rentalmodule.rentalmachinesoverview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.rentalmodule.rentalmachineslist.RentalMachinesListFragment
import com.tortevio.unified.view.base.BaseFragment
import app.fleet2.ReturnStatus
import i18n.normalize
import kotlinx.android.synthetic.main.rental_machines_overview_layout.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import app.paging.FragmentProvider
import app.paging.PagingAdapter
import app.paging.PagingTabItem
import rentalmachines.RentalEventViewModel
import rentalmachines.RentalMachineNavigator
import app.fleet.report.OfficeInfo
import search.SearchViewController
import app.vehiclestatus.VehicleStatusViewModel

class RentalMachinesOverviewFragment : BaseFragment(), FragmentProvider {


    lateinit var searchViewController: SearchViewController

    lateinit var machinesTabPagerAdapter: PagingAdapter

    /**
     * Passed to every tab and to every details navigation; must be set before any of them run.
     */
    lateinit var fensaFen: OfficeInfo

    val machinesViewModel by sharedViewModel<VehicleStatusViewModel>()
    val pagingViewModel by sharedViewModel<RentalEventViewModel>()

    /**
     * Observe the viewmodel so we can respond to changes
     */
    private fun observeViewModels() {

        machinesViewModel.statusOptions().observe(this) {
            it?.also { pagingTabItems ->
                machinesTabPagerAdapter.items = pagingTabItems
                machinesTabPagerAdapter.notifyDataSetChanged()
            }
        }



        machinesViewModel.loading().observe(this) {
            if(it == true) {
                searchViewController.showLoading()
            } else {
                searchViewController.hideLoading()
            }
        }

        machinesViewModel.selectedIndex().observe(this) {
            it?.also { index ->
                searchViewController.setMatchesCount(index)
            }
        }


        machinesViewModel.vehicleOpenEvents().observe(this) { vehicle ->
            vehicle?.also {
                // Open requests go to details as returned, edit requests below as ready, each with
                // the same office.
                RentalMachineNavigator.openDetails(this, vehicle, fensaFen, ReturnStatus.returned)
            }
        }

        machinesViewModel.vehicleEditEvents().observe(this) { vehicle ->
            vehicle?.also {
                RentalMachineNavigator.openDetails(this, vehicle, fensaFen, ReturnStatus.ready)
            }
        }

        pagingViewModel.detailsEvent.observe(this) {
            // After a details event the shared data reloads before going back; an overview event
            // dismisses instead.
            machinesViewModel.reload()
            RentalMachineNavigator.goBack(activity)
        }

        pagingViewModel.overviewEvent.observe(this) {
            machinesViewModel.dismiss()
            RentalMachineNavigator.goBack(activity)
        }
    }

    /**
     * Setup the button click listener
     */
    private fun setupButton() {
    
        hideLoadingButton.setOnClickListener {
            // The toolbar search item calls showLoading; this button calls hideLoading on the same
            // view model.
            machinesViewModel.hideLoading()
        }
    }

    /**
     * Setup the viewpager and tablayout
     */
    private fun setupViewPager() {
    
        // With no activity attached, neither the pager adapter nor the tab layout is set up.
        val activity = activity ?: return
        machinesTabPagerAdapter = PagingAdapter(
            activity,
            childFragmentManager,
            this
        )

        machinesViewPager.apply {
            adapter = machinesTabPagerAdapter

            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(pos: Int, posOffset: Float, posOffsetPix: Int) {}

                override fun onPageSelected(pos: Int) {}

            })

        }
        // Tabs take their titles from the pager adapter and stay in step with page swipes.
        machinesTabLayout.setupWithViewPager(machinesViewPager)
    }

    /**
     * Setup the searchview
     */
    private fun setupSearchView() {
    
        val context = this.activity
        searchViewController = SearchViewController(
            context,
            searchView,
            searchMatchesTextView,
            searchMotionLayout
        )

        searchViewController.setPlaceholder(getString(R.string.machine_regnumber_name_search_placeholder))

        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            override fun onQueryChanged(query: String): Boolean {
                // Every query change is pushed to the shared keyword, which the tabs pass to
                // setSearchQuery; returning true marks it handled.
                machinesViewModel.setSearchKeyword(query)
                return true
            }

        })

    }

    override fun createFragment(pagingTabItem: PagingTabItem): Fragment {
        // Anything other than returned, including a null or non-ReturnStatus object, yields a
        // ready tab.
        val returnStatus = pagingTabItem.anObject as? ReturnStatus
        return when (returnStatus) {
            ReturnStatus.returned -> RentalMachinesListFragment.newInstance(fensaFen, ReturnStatus.returned)
            else -> RentalMachinesListFragment.newInstance(fensaFen, ReturnStatus.ready)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_search, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.rental_machines_overview_layout,
            container, false
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.activity?.onBackPressed()
            }
            R.id.toolbar_button_search -> {
                machinesViewModel.showLoading()
            }
            else -> Unit
        }
        // Every item, handled or not, is reported as consumed.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(machinesToolbar)
        setActionBarTitle(normalize("rental"))
        enableHomeButton()
        // Needed for onCreateOptionsMenu to be called and the search item to appear.
        setHasOptionsMenu(true)

        // This must run before the setup and observer calls, because the tab fragments and
        // navigation use the lateinit fensaFen. An empty OfficeInfo is used when the intent
        // has no office.
        fensaFen = RentalMachineNavigator.readFensaFen(activity?.intent) ?: OfficeInfo()

        setupSearchView()
        setupViewPager()
        setupButton()

        observeViewModels()

        // Called after the observers exist so the tab options reach the pager adapter.
        machinesViewModel.loadStatusOptions()
    }
}
