/*
 * Shows the driver beacon counter table and links it to beacon events from the
 * BeaconEventsViewModel. When the view is created, the home button is enabled, the observers are
 * attached and the counters are initialised, in that order.
 */
package com.tortevio.unified.mvvm.settings.mytripssettings.mytripssettingslist

import android.os.Bundle
import android.view.View

import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import driver.beacon.DriverBeaconCounterViewModel
import driveridbeacons.BeaconEventsViewModel
import driveridbeacons.DriverIdBeaconsNavigator
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class MyTripsSettingsListFragment : TableDetailsFragment<DriverBeaconCounterViewModel>(
    DriverBeaconCounterViewModel::class
) {

    // shared with the hosting activity
    private val beaconEventsViewModel: BeaconEventsViewModel by activityViewModel()

    private fun observeViewModel() {
        val counterViewModel = viewModel
        // A finishEvent leaves this screen by navigating through DriverIdBeaconsNavigator, with
        // this fragment passed as the source.
        counterViewModel?.finishEvent?.observe(this) { navigateBack(it) }
        // Each closeEvent increases the counter view model's beacon count, and each refreshEvent
        // decreases it. Both calls go through the nullable counterViewModel reference captured
        // above.
        beaconEventsViewModel.closeEvent.observe(this) { triggerRefresh(counterViewModel, it) }
        beaconEventsViewModel.refreshEvent.observe(this) { triggerSave(counterViewModel, it) }
    }

    private fun navigateBack(v: Void?) {
        DriverIdBeaconsNavigator.navigateTo(this)
    }

    private fun triggerRefresh(viewModel: DriverBeaconCounterViewModel?, v: Void?) {
        viewModel?.incrementBeacons()
    }

    private fun triggerSave(viewModel: DriverBeaconCounterViewModel?, v: Void?) {
        viewModel?.decrementBeacons()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeViewModel()

        viewModel.initializeCounters()
    }

}
