/*
 * Base fragment for a device screen that pairs a tabbed pager of device lists with a search bar.
 * It talks to two view models: its own, of the type the subclass supplies, and a device list model
 * scoped to the activity and shared with the list fragments. onViewCreated builds search, pager
 * and refresh button before it binds the observers, which write into the lateinit pager adapter
 * and search controller. The pager adapter calls back into createFragment for each tab item. While
 * the fragment is resumed, a connectivity stream hides or shows the activity's coordinator layout.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.installationmodule.devicesoverview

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
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.installationmodule.deviceslist.DevicesListInstalledFragment
import com.tortevio.unified.mvvm.installationmodule.deviceslist.DevicesListReplacePendingFragment
import com.tortevio.unified.mvvm.installationmodule.deviceslist.DevicesListWaitingFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.tabs.TabLayout

import app.devices.BaseDevicesViewModel
import app.devices.DeviceListViewModel
import app.devices.DeviceStatus
import app.devicemessages.InstallationRouter
import app.billing.BillingOperations
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import app.paging.FragmentProvider
import app.paging.PagingAdapter
import app.paging.PagingTabItem

import connection.ConnectionMonitor
import connection.ConnectionState

import search.SearchViewController
import io.reactivex.disposables.Disposable

import kotlin.reflect.KClass

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModelForClass
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Subclasses pass the KClass of their view model so viewModelForClass can resolve a view model of
 * type T.
 */
abstract class DevicesOverviewFragment<T : BaseDevicesViewModel>(
  private val viewModelClass: KClass<T>
) : BaseFragment(), FragmentProvider {

  // MVVM
  val billingOperations: BillingOperations by lazy { this.getKoinScope().get() }
  /**
   * Both helpers are fetched from this fragment's Koin scope on first access, not when the
   * fragment is constructed.
   */
  val errorHandler: ErrorHandler by lazy()  { this.getKoinScope().get() }
  /**
   * viewModel belongs to this fragment. devicesViewModel is scoped to the activity, so other
   * fragments in the same activity get the same instance.
   */
  val viewModel: T by viewModelForClass(viewModelClass)
  val devicesViewModel by activityViewModel<DeviceListViewModel>()

  // Paging
  lateinit var devicesTabPagerAdapter: PagingAdapter

  // Search
  lateinit var searchViewController: SearchViewController

  // Network connectivity
  private var disposable: Disposable? = null

  /**
   * Searches the activity's view tree, not this fragment's view. If the activity has no such
   * layout, the call does nothing.
   */
  private fun hideCoordinatorLayout() {
    val coordinatorLayout =
      requireActivity().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout) ?: return
    coordinatorLayout.alpha = 0f
    coordinatorLayout.visibility = View.GONE
  }

  /**
   * Undoes hideCoordinatorLayout by restoring full alpha and visibility.
   */
  private fun showCoordinatorLayout() {
    val coordinatorLayout =
      requireActivity().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout) ?: return
    coordinatorLayout.alpha = 1f
    coordinatorLayout.visibility = View.VISIBLE
  }


  /**
   * This button only clears the loading state. The toolbar refresh item is the one that calls
   * refresh().
   */
  private fun setupRefreshButton() {
    requireView().findViewById<Button>(ViewIds.devices_overview_refresh_button).setOnClickListener {
      viewModel.hideLoading()
    }
  }

  private fun setupViewPager() {

    val activity = activity ?: return

    // This fragment is passed as the FragmentProvider, so the adapter asks createFragment for each
    // page.
    devicesTabPagerAdapter = PagingAdapter(activity, childFragmentManager, this)

    requireView().findViewById<ViewPager>(ViewIds.viewpager).adapter = devicesTabPagerAdapter
    requireView().findViewById<ViewPager>(ViewIds.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {}
      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
      override fun onPageSelected(position: Int) {
        // The view model gets the new tab position, and the new hint comes back through the
        // searchPlaceholder observer.
        viewModel.updateSearchPlaceholder(position)
      }
    })

    // Runs after the adapter is attached so the tab strip reflects the adapter's pages.
    requireView().findViewById<TabLayout>(ViewIds.sliding_tabs).setupWithViewPager(requireView().findViewById(ViewIds.viewpager))

  }

  private fun setupSearch() {

    val activity = activity

    val searchView = requireView().findViewById<SearchView>(ViewIds.searchView)
    val searchMatches = requireView().findViewById<TextView>(ViewIds.searchMatchesTextView)
    val motionLayout = requireView().findViewById<MotionLayout>(ViewIds.devices_motion_layout)

    searchViewController = SearchViewController(activity, searchView, searchMatches, motionLayout)
    searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
      // Every query change goes to the activity-scoped model, so the list fragments sharing it see
      // the same keyword. Returning true marks the query as handled.
      override fun onQueryChanged(query: String): Boolean {
        devicesViewModel.setSearchKeyword(query)
        return true
      }
    })
  }

  private fun subscribeToNetworkState() {
    val activity = requireActivity()

    // A new monitor is created on each resume. The work runs on the io scheduler and results
    // arrive on the main thread, because the handler changes views.
    val connectionMonitor = ConnectionMonitor(activity)
    val disposable = connectionMonitor
        .observe()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          // An OPEN state hides the coordinator layout. Any other state shows it.
          if (it.state == ConnectionState.OPEN) {
            hideCoordinatorLayout()

          } else {
            showCoordinatorLayout()
          }
        }
    // Kept so onPause can dispose the stream, which limits the subscription to the resumed period.
    this.disposable = disposable
  }

  private fun disposeSubscription() {
    disposable?.dispose()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    return inflater.inflate(R.layout.devices_overview_layout, container, false)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    // Called only because onViewCreated enables setHasOptionsMenu(true).
    inflater.inflate(R.menu.toolbar_items_search_refresh, menu)
    super.onCreateOptionsMenu(menu, inflater)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Returns true for every item, including ids it does not match, so no menu event reaches other
    // handlers.
    when (item.itemId) {
      //Buttons
      R.id.toolbar_button_search -> {
        viewModel.showLoading()
      }

      R.id.toolbar_button_refresh -> {
        viewModel.refresh()
      }

      android.R.id.home -> activity?.onBackPressed()
    }
    return true
  }

  /**
   * Subclasses may override this. It has to run after setupSearch and setupViewPager, because
   * these observers use their lateinit fields.
   */
  protected open fun bindViewModelObservers() {

    viewModel.devicesResult.observe(viewLifecycleOwner) {
      it ?: return@observe

      devicesTabPagerAdapter.items = it
      devicesTabPagerAdapter.notifyDataSetChanged()

      // The tab strip is hidden when there are zero or one pages. For example, a single group
      // shows its list with no tabs.
      if (it.size <= 1) {
        requireView().findViewById<TabLayout>(ViewIds.sliding_tabs).visibility = View.GONE
      } else requireView().findViewById<TabLayout>(ViewIds.sliding_tabs).visibility = View.VISIBLE

    }

    viewModel.loading.observe(viewLifecycleOwner) {
      // A null loading value counts as not loading.
      if (it != null && it) {
        searchViewController.showLoading()
      } else searchViewController.hideLoading()
    }

    viewModel.devicesCount.observe(viewLifecycleOwner, Observer {
      it ?: return@Observer
      searchViewController.setMatchesCount(it)
    })

    viewModel.searchPlaceholder.observe(viewLifecycleOwner, Observer {
      searchViewController.setPlaceholder(it)
    })

    viewModel.error.observe(viewLifecycleOwner) {
      // If the fragment is detached, the error is dropped.
      val activity = activity ?: return@observe
      errorHandler.handleError(activity, it, null)
    }

    // The remaining view model signals are passed on to the activity-scoped model so the shared
    // list can react.
    viewModel.refreshSignal.observe(viewLifecycleOwner) {
      devicesViewModel.triggerRefresh()
    }

    viewModel.messageResource.observe(viewLifecycleOwner) {
      devicesViewModel.setCount(it)
    }

    viewModel.resultCode.observe(viewLifecycleOwner, Observer {
      devicesViewModel.setSelectedIndex(it)
    })

    devicesViewModel.selectedDevice.observe(viewLifecycleOwner) {
      // Only a non-null selected device is passed to onDeviceRemoved.
      if (it != null) {
        viewModel.onDeviceRemoved(it)
      }
    }

    devicesViewModel.devicesList.observe(viewLifecycleOwner, Observer {
      // A null list is replaced by an empty one, so the count becomes 0 instead of being skipped.
      viewModel.updateDevicesCount(it ?: listOf())
    })
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
    setActionBarTitle("select_device".normalize())
    setHasOptionsMenu(true)
    enableHomeButton()

    setupSearch()
    setupViewPager()
    setupRefreshButton()
    bindViewModelObservers()

    // Both values come from the launching activity's intent. companyId is stored in selectedIndex
    // before onDeviceSelected runs, and createFragment later copies selectedIndex into each page's
    // arguments.
    val companyId = InstallationRouter.getCompanyId(activity?.intent)
    val device = InstallationRouter.getDevice(activity?.intent)

    viewModel.selectedIndex = companyId
    viewModel.onDeviceSelected(device)

  }

  /**
   * The subscription matches the resume/pause cycle, so connectivity changes are handled only
   * while the fragment is in the foreground.
   */
  override fun onResume() {
    super.onResume()
    subscribeToNetworkState()
  }

  override fun onPause() {
    super.onPause()
    disposeSubscription()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun createFragment(pagingTabItem: PagingTabItem): Fragment {

    // as? gives null for any item object that is not a DeviceStatus. A null status fails both
    // checks and falls through to the replace-pending list.
    val status = pagingTabItem.anObject as? DeviceStatus
    val bundle = Bundle()

    // For example, waiting gives the waiting list and installed gives the installed list. Any
    // other status, or null, gives the replace-pending list.
    val fragment = when {
      status != null && status == DeviceStatus.waiting -> DevicesListWaitingFragment()

      status == DeviceStatus.installed -> DevicesListInstalledFragment()

      else -> DevicesListReplacePendingFragment()
    }

    // Every page gets the same two arguments, the removal flag and the company id, whatever its
    // type.
    with(InstallationRouter) {
      putDevicesByGeneratingTrips(bundle, viewModel.canRemoveDevices())
      putCompanyIdArg(bundle, viewModel.selectedIndex)
    }
    fragment.arguments = bundle

    return fragment
  }

}
