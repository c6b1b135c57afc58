/*
 * Lists the driver ID beacons, lets the adapter request deletions, and offers an add button that
 * starts the simple-install flow. On view creation it sets up the toolbar, empty text and list,
 * subscribes to DriverIdBeaconsViewModel and asks it to refresh. The loading and empty flags
 * switch between the progress bar, the list and the empty text. Results from the install flow make
 * the view model reload, and its loaded and updated events are passed on to the shared
 * BeaconEventsViewModel as close and refresh events.
 */
package com.tortevio.unified.mvvm.other.driveridbeaconslist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import app.model5.Beacon
import com.tortevio.vallevel.R
import com.tortevio.unified.view.base.BaseFragment
import driveridbeacons.BeaconEventsViewModel
import driveridbeacons.DriverIdBeaconDeleteListener
import driveridbeacons.DriverIdBeaconsAdapter
import driveridbeacons.DriverIdBeaconsViewModel
import kotlinx.android.synthetic.main.driver_id_beacons_list_layout.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import simpleinstall.SimpleInstallInputDataContainer
import simpleinstall.SimpleInstallNavigation
import simpleinstall.TipDisplayOption

class DriverIdBeaconsListFragment : BaseFragment(), DriverIdBeaconDeleteListener {
    /**
     * Used only to report the view model's error events against the host activity.
     */
    private val serviceHandler by inject<ErrorHandler>()

    private val idBeaconViewModel by viewModel<DriverIdBeaconsViewModel>()
    /**
     * Shared through the host activity's scope, unlike idBeaconViewModel, which belongs to this
     * fragment.
     */
    private val beaconViewModel by sharedViewModel<BeaconEventsViewModel>()

    /**
     * Must be set before observeViewModel runs, because the beacon and progress observers use it.
     * onViewCreated calls setupRecyclerView first for this reason.
     */
    private lateinit var welsaTroAdapter: DriverIdBeaconsAdapter

    private fun observeViewModel() {
        // While loading, only the progress bar is shown. When loading ends, the list is shown and
        // the spinner removed, but the empty text is left to the empty observer.
        idBeaconViewModel.loadingLiveData.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading == true) {
                showProgress()
            } else {
                showBeaconList()
            }
        }
        // Neither branch touches the progress bar. It only switches between the message and the
        // list.
        idBeaconViewModel.emptyLiveData.observe(viewLifecycleOwner) { isEmpty ->
            if (isEmpty == true) {
                showEmptyMessage()
            } else {
                showEmptyState()
            }
        }
        // Replaces all beacons, redraws every row, and closes all open row layouts so no row stays
        // opened over changed data.
        idBeaconViewModel.beaconsLiveData.observe(viewLifecycleOwner) { beacons ->
            welsaTroAdapter.setBeacons(beacons)
            welsaTroAdapter.notifyDataSetChanged()
            welsaTroAdapter.closeAllLayouts()
        }
        // A progress event only redraws the rows and leaves the data as it is.
        idBeaconViewModel.progressEvent.observe(viewLifecycleOwner) {
            welsaTroAdapter.notifyDataSetChanged()
        }
        // Reached from the toolbar add button through fireDismissEvent. It opens the install flow
        // with the tip display option set to skip.
        idBeaconViewModel.dismissEvent.observe(viewLifecycleOwner) {
            val dataContainer =
                SimpleInstallInputDataContainer(null, null, TipDisplayOption.skip, false)
            SimpleInstallNavigation.launchNordeTor(requireContext(), this, dataContainer)
        }
        idBeaconViewModel.loadedEvent.observe(viewLifecycleOwner) {
            beaconViewModel.fireCloseEvent()
        }
        idBeaconViewModel.updatedEvent.observe(viewLifecycleOwner) {
            beaconViewModel.fireRefreshEvent()
        }
        // The error is dropped when the fragment has no activity.
        idBeaconViewModel.errorEvent.observe(viewLifecycleOwner) { error ->
            activity?.let { activity ->
                serviceHandler.handleError(activity, error, null)
            }
        }
    }

    private fun setupToolbar() {
        super.setupToolbar(toolbar)
        setActionBarTitle("driver_id_beacon_assigned_driver_id_beacons".normalize())
        enableHomeButton()
        // Turning on the options menu is what makes onCreateOptionsMenu add the add button.
        setHasOptionsMenu(true)
    }

    private fun setEmptyText() {
        empty_driver_id_beacon_list_text.text = "driver_id_beacon_no_beacons".normalize()
    }

    private fun setupRecyclerView() {
        activity?.let { activity ->
            welsaTroAdapter = DriverIdBeaconsAdapter(activity, this)
            driver_id_beacon_list.layoutManager = LinearLayoutManager(activity)
            driver_id_beacon_list.adapter = welsaTroAdapter
        }
    }

    private fun showProgress() {
        // INVISIBLE keeps the space of the list and the empty text while the spinner shows.
        empty_driver_id_beacon_list_text.visibility = View.INVISIBLE
        driver_id_beacon_list.visibility = View.INVISIBLE
        driver_id_beacon_list_progress.visibility = View.VISIBLE
    }

    private fun showEmptyMessage() {
        empty_driver_id_beacon_list_text.visibility = View.VISIBLE
        driver_id_beacon_list.visibility = View.GONE
    }

    private fun showBeaconList() {
        driver_id_beacon_list.visibility = View.VISIBLE
        driver_id_beacon_list_progress.visibility = View.GONE
    }

    private fun showEmptyState() {
        empty_driver_id_beacon_list_text.visibility = View.GONE
        driver_id_beacon_list.visibility = View.VISIBLE
    }

    /**
     * Called by the adapter for a row. The deletion itself is left to the view model.
     */
    override fun onDeleteRequested(driverIdBeacon: Beacon) {
        idBeaconViewModel.onDeleteClicked(driverIdBeacon)
    }

    // ---------------------------------------------------------------------------------------------
    // Fragment integration
    // ---------------------------------------------------------------------------------------------
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?
    ): View = inflater.inflate(R.layout.driver_id_beacons_list_layout, container, false)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_add, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns true for every item, including unhandled ones, so no item selection is passed on to
     * other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }

            R.id.toolbar_button_add -> {
                idBeaconViewModel.fireDismissEvent()
            }

            else -> {
                // nothing
            }
        }
        return true
    }

    /**
     * The order matters: the adapter is created before the observers that use it, and the
     * observers are attached before the refresh whose loading state they show.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setupToolbar()
        setEmptyText()
        setupRecyclerView()
        observeViewModel()
        idBeaconViewModel.refreshBeacons()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 10005 is handled. Result 10009 reloads and signals loaded, 10010 reloads
        // and signals updated, and any other result is ignored.
        if (requestCode == 10005) {
            when (resultCode) {
                10009 -> {
                    idBeaconViewModel.refreshBeaconsAndNotifyLoaded()
                }

                10010 -> {
                    idBeaconViewModel.refreshBeaconsAndNotifyUpdated()
                }
            }
        }
    }
}
