/*
 * A base page that lists devices of one status, which each subclass picks through getDeviceStatus.
 * On view creation it builds the list and its adapter, gives the per-page view model the company
 * id and trip-generating devices from the arguments, and then observes two view models. The
 * per-page view model sends device lists into the adapter, and up to the activity-scoped model
 * only while this page is user-visible. Signals from the shared model (refresh, clear, count,
 * selected index, search keyword) go down to the per-page model, with the visibility flag where a
 * handler needs it.
 */
package com.tortevio.unified.mvvm.installationmodule.deviceslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import app.device.Device
import app.devicemessages.InstallationRouter
import devices.DeviceListener
import devices.DevicesAdapter
import devices.DevicesListContainer
import devices.DevicesViewModel
import app.di.DeviceStatus
import app.errorhandling.ErrorHandler
import app.devices.DeviceListViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

abstract class DevicesListFragment : BaseFragment(), DeviceListener {

    val errorHandler: ErrorHandler by inject()

    /**
     * Koin creates this model lazily on first access, with the subclass's status as its parameter.
     */
    val devicesViewModel: DevicesViewModel by viewModel { parametersOf(getDeviceStatus()) }

    /**
     * Activity-scoped, so all device pages in the same activity share this instance.
     */
    val installationViewModel: DeviceListViewModel by activityViewModel()

    // True while this page is the one shown to the user; only then are its devices published.
    private var userVisible = false

    /**
     * Assigned only in setUpRecyclerView, and only when an activity is attached; reading it before
     * then throws.
     */
    lateinit var devicesListAdapter: DevicesAdapter

    /**
     * The adapter receives this fragment as its listener and calls this when the user picks a
     * device.
     */
    override fun onDeviceChanged(device: Device) {
        installationViewModel.selectDevice(device)
    }

    protected abstract fun getDeviceStatus(): DeviceStatus

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.devices_list_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before observeViewModels, because the devices observer writes into the adapter
        // created here.
        setUpRecyclerView()
        InstallationRouter.navigator.apply {
            val companyId = getCompanyIdArg(arguments)
            val devicesByGeneratingTrips = getDevicesByGeneratingTrips(arguments)
            devicesViewModel.setPendingSelection(
                companyId,
                devicesByGeneratingTrips
            )
        }
        // Observers are bound to viewLifecycleOwner, so they are dropped with the view and added
        // again on the next onViewCreated.
        observeViewModels()
    }

    override fun onResume() {
        super.onResume()
        // Covers the case where the visibility hint was set before the fragment was resumed.
        loadIfVisible()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Acts only once the page is shown and resumed; hint changes made earlier are handled by
        // onResume.
        if (isVisible && isResumed) {
            loadIfVisible()
        }
    }

    /**
     * Keeps userVisible in step with userVisibleHint and calls onScreenResumed only when visible.
     * For example, hint false sets userVisible to false and skips the call.
     */
    fun loadIfVisible() {
        if (!userVisibleHint) {
            userVisible = false
            return
        }
        userVisible = true
        devicesViewModel.onScreenResumed()
    }

    private fun observeViewModels() {
        devicesViewModel.apply {
            devicesLiveData.observe(this@DevicesListFragment.viewLifecycleOwner) { handleDevicesState(it) }
            refreshEvent.observe(this@DevicesListFragment.viewLifecycleOwner) { handleAdapterRefresh(it) }
            loadingLiveData.observe(this@DevicesListFragment.viewLifecycleOwner) { handleLoading(it) }
            errorEvent.observe(this@DevicesListFragment.viewLifecycleOwner) { handleError(it) }
        }
        installationViewModel.apply {
            refreshSignal.observe(this@DevicesListFragment.viewLifecycleOwner) { handleReplayPending(it) }
            clearSignal.observe(this@DevicesListFragment.viewLifecycleOwner) { handleReloadWaiting(it) }

            count.observe(this@DevicesListFragment.viewLifecycleOwner) { handleCountChanged(it) }

            selectedIndex.observe(this@DevicesListFragment.viewLifecycleOwner) { handleFilterChanged(it) }

            searchKeyword.observe(this@DevicesListFragment.viewLifecycleOwner) { handleSearchQuery(it) }
        }
    }

    private fun handleDevicesState(devices: DevicesListContainer?) {
        devices?.apply {
            devicesListAdapter.devices = devices.devicesList
            devicesListAdapter.notifyDataSetChanged()
            // Hidden pages update only their own adapter, so the shared model receives lists only
            // from the page being shown.
            if (userVisible) {
                installationViewModel.postDevices(devices.devicesList)
            }
            if (shouldScrollToTop) {
                // Jumps to the first item at offset 0; nothing happens if the layout manager is
                // not a LinearLayoutManager.
                requireView().findViewById<RecyclerView>(ViewIds.devicesRecyclerView).layoutManager?.let {
                    (it as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                }
            }
        }
    }

    private fun handleSearchQuery(query: String) {
        devicesViewModel.onSearchChanged(query)
    }

    private fun handleAdapterRefresh(event: Void?) {
        devicesListAdapter.notifyDataSetChanged()
    }

    private fun handleLoading(isLoading: Boolean?) {
        // A null value counts as not loading, so the list is shown.
        if (isLoading == true) showProgress()
        else showList()
    }

    private fun handleError(ex: Throwable) {
        // The error is dropped when no activity is attached, since the handler needs one.
        activity?.let { errorHandler.handleError(it, ex, null) }
    }

    private fun handleReplayPending(event: Void?) {
        // Passes along whether this page is currently shown, so hidden pages also receive the
        // request.
        devicesViewModel.onRefreshRequested(userVisible)
    }

    private fun handleReloadWaiting(event: Void?) {
        devicesViewModel.onFilterChanged(userVisible)
    }

    private fun handleCountChanged(count: Int?) {
        // The shared count goes to selectDevice unchanged, null included.
        devicesViewModel.selectDevice(count)
    }

    private fun handleFilterChanged(index: Int?) {
        // The shared selected index goes to deselectDevice unchanged, null included.
        devicesViewModel.deselectDevice(index)
    }

    private fun showList() {
        requireView().findViewById<RecyclerView>(ViewIds.devicesRecyclerView).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.devicesProgressBar).visibility = View.GONE
    }

    private fun showProgress() {
        // INVISIBLE, unlike GONE, keeps the list's layout space while the progress bar shows.
        requireView().findViewById<RecyclerView>(ViewIds.devicesRecyclerView).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.devicesProgressBar).visibility = View.VISIBLE
    }

    private fun setUpRecyclerView() {
        // Without an attached activity, neither the adapter nor the layout manager is set.
        activity?.let {
            this.devicesListAdapter = DevicesAdapter(it, this)
            requireView().findViewById<RecyclerView>(ViewIds.devicesRecyclerView).layoutManager = LinearLayoutManager(it)
            requireView().findViewById<RecyclerView>(ViewIds.devicesRecyclerView).adapter = this.devicesListAdapter
        }
    }
}
