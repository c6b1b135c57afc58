/*
 * Drives the notification settings table. The view model loads the settings, and its live data
 * events open either the option picker or the machines list through MachineNotificationNavigation,
 * with this fragment as the result target. Results return through onActivityResult: a picked
 * option item, or the pending machines taken from the navigation helper, is passed back into the
 * view model. A success event closes the screen by pressing back.
 */
package com.tortevio.unified.mvvm.settings.notificationsettings

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import app.notificationsettings.MachineNotificationNavigation
import app.notificationsettings.MachineNotificationOptionsDataContainer
import app.notificationsettings.NotificationSettingsMachinesDataContainer
import app.notificationsettings.NotificationSettingsViewModel
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment

class NotificationSettingsFragment : TableDetailsFragment<NotificationSettingsViewModel>(
    NotificationSettingsViewModel::class
) {

    private fun observeViewModel() {
        viewModel.getSuccessEvent().observe(this) { navigateBack(it) }

        viewModel.getMachineOptions().observe(this) { openNotificationOptions(it) }
        viewModel.getSelectedMachines().observe(this) { openSettingsMachines(it) }
    }

    private fun openNotificationOptions(machineNotificationOptionsDataContainer: MachineNotificationOptionsDataContainer) {
        MachineNotificationNavigation.openOptionsList(
            requireActivity(),
            this,
            machineNotificationOptionsDataContainer
        )
    }

    private fun openSettingsMachines(notificationSettingsMachinesDataContainer: NotificationSettingsMachinesDataContainer) {
        MachineNotificationNavigation.openSettingsMachinesList(
            requireActivity(),
            this,
            notificationSettingsMachinesDataContainer
        )
    }

    private fun navigateBack(v: Void?) {
        requireActivity().onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // an option item was picked
        if (requestCode == 100 &&
            resultCode == 1000
        ) {
            // If the option extra is missing, this yields null and the view model is not told
            // anything.
            MachineNotificationNavigation.getOptionItemExtra(intent)?.also {
                viewModel.onMachineOptionSelected(it)
            }
        }

        // the machines list returned its selection
        if (requestCode == 101 &&
            resultCode == 1001
        ) {
            // The machines are taken from the navigation helper, not read from the returned
            // intent.
            val machines =
                MachineNotificationNavigation.takePendingMachines()
            viewModel.onSelectedMachinesChanged(machines)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        // Returns true for every menu item, so any item counts as handled, even one that is not
        // home.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        observeViewModel()

        viewModel.load()
    }

}
