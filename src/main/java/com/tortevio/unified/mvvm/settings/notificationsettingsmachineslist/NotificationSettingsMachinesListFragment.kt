/*
 * Loads the machines pending in MachineNotificationNavigation into the view model and has it build
 * the selection items. When the view model publishes the selected machines, they go back through
 * MachineNotificationNavigation, which finishes the activity with them. In onViewCreated the
 * observer is registered before the machines are set.
 */
package com.tortevio.unified.mvvm.settings.notificationsettingsmachineslist

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.fleet2.Machine
import app.notifications3.MachineSelectionViewModel
import app.notificationsettings.MachineNotificationNavigation
import com.tortevio.unified.mvvm.common.selectmultipleoptions.SelectMultipleOptionsListFragment

/**
 * Machine multi-select list for notification settings.
 */
class NotificationSettingsMachinesListFragment :
    SelectMultipleOptionsListFragment<MachineSelectionViewModel>(MachineSelectionViewModel::class) {

    private fun observeViewModel() {
        viewModel.getSelectedMachines().observe(this) { showSelectedMachines(it) }
    }

    private fun showSelectedMachines(machines: List<Machine>) {
        MachineNotificationNavigation.finishWithSelectedMachines(requireActivity(), machines)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        // Every menu item counts as handled, including items other than home.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        viewModel.setMachines(MachineNotificationNavigation.takePendingSettingsContainer())
        viewModel.buildSelectionItems()
    }

}
