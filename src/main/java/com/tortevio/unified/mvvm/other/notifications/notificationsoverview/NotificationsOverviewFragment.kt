/*
 * Shows a toolbar with back and refresh actions above a tab strip and a pager whose pages are
 * notification lists. The tab items come from the activity-scoped NotificationsInboxViewModel.
 * onViewCreated builds the pager adapter first, then subscribes to the view model, and only then
 * calls initTabs, so the first tab list reaches an adapter that already exists. Page selections
 * and refresh taps go back to the view model. Its click and error events are turned into opening a
 * detail screen and into error handling.
 */
package com.tortevio.unified.mvvm.other.notifications.notificationsoverview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import app.notifications.inbox.NotificationsInboxViewModel
import app.paging.FragmentProvider
import app.paging.PagingAdapter
import app.paging.PagingTabItem
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.other.notifications.notificationslist.NotificationsListFragment
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.unified.view.uicontrols.disabledswipeviewpager.DisabledSwipeViewPager
import com.google.android.material.tabs.TabLayout
import notifications.NotificationNavigator
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationsOverviewFragment : BaseFragment(), FragmentProvider {

    /**
     * The owner is the host activity rather than this fragment, so other fragments in the same
     * activity that ask for this view model get the same instance and its tab state.
     */
    val notificationsViewModel: NotificationsInboxViewModel by viewModel(
        ownerProducer = { requireActivity() }
    )
    /**
     * Assigned only in setupViewPager; the tabs observer writes to it, so observation must start
     * after the adapter exists.
     */
    lateinit var notificationsTabPagerAdapter: PagingAdapter

    val errorHandler: ErrorHandler by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notifications_overview_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(ViewIds.toolbar)
        setupToolbar(toolbar)
        setActionBarTitle(normalize("notifications"))
        enableHomeButton()
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
        setupViewPager()
        observeViewModel()
        notificationsViewModel.initTabs()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }
            R.id.toolbar_button_refresh -> {
                notificationsViewModel.refresh()
            }
        }
        // Returns true for every item, including ids not matched above, so any selection is
        // reported as handled.
        return true
    }

    private fun setupViewPager() {
        activity?.let {
            // Passing this fragment as the FragmentProvider means createFragment builds each page,
            // and childFragmentManager ties the pages to this fragment.
            notificationsTabPagerAdapter = PagingAdapter(it, childFragmentManager, this)
            val viewPager = requireView().findViewById<DisabledSwipeViewPager>(ViewIds.notificationsViewPager)
            viewPager.adapter = notificationsTabPagerAdapter
            // Turns off swipe paging on this pager, leaving tab taps as the way to switch pages.
            viewPager.pagingEnabled = false
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Reports the new index to the view model; because the tabs are linked below,
                    // a tab tap also ends up here.
                    notificationsViewModel.onTabSelected(position)
                }
            })
            val tabLayout = requireView().findViewById<TabLayout>(ViewIds.notificationsTabLayout)
            // Links the tabs to the pager, so tab titles come from the adapter and tab taps move
            // the pager.
            tabLayout.setupWithViewPager(viewPager)
        }
    }

    private fun observeViewModel() {
        notificationsViewModel.tabs.observe(this,
            Observer {
                // A null tab list is ignored and the current pages stay.
                it?.let {
                    notificationsTabPagerAdapter.items = it
                    // Replacing the items does not redraw on its own; this call makes the pager
                    // and the linked tab strip rebuild from the new list.
                    notificationsTabPagerAdapter.notifyDataSetChanged()
                }
            }
        )
        notificationsViewModel.clickEvent.observe(this,
            Observer {
                // Each click value goes to the navigator unchanged, with this fragment passed
                // along.
                NotificationNavigator.openDetails(requireContext(), this@NotificationsOverviewFragment, it)
            }
        )
        notificationsViewModel.errorEvent.observe(this,
            Observer {
                // An error that arrives while no activity is attached is dropped.
                activity?.let { activity ->
                    errorHandler.handleError(activity, it, null)
                }
            }
        )
    }

    override fun createFragment(pagingTabItem: PagingTabItem): Fragment {
        // The tab item is not used, so every page is a new NotificationsListFragment of the same
        // type.
        return NotificationsListFragment()
    }
}
