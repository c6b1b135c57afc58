/*
 * Lets the user pick one option for a machine notification setting and hands it back to the screen
 * that opened it. The options come from the launching activity's intent. They are given to the
 * option-select view model, and each item its options live data emits finishes the activity
 * through MachineNotificationNavigation.
 */
package com.tortevio.unified.mvvm.settings.machinenotificationoptionslist

import android.os.Bundle
import android.view.View

import app.machines3.SelectedUnitHolder
import app.notificationsettings.MachineNotificationNavigation
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import option.select.OptionSelectViewModel

class MachineNotificationOptionsListFragment : SelectOptionsListFragment<OptionSelectViewModel>(
    OptionSelectViewModel::class
) {

    private fun observeSelectedOption() {
        viewModel.options.observe(this) { selectedOptionItem ->
            handleOptionSelected(selectedOptionItem)
        }
    }

    private fun handleOptionSelected(selectedOptionItem: SelectedUnitHolder) {
        MachineNotificationNavigation.finishWithOptionItem(activity, selectedOptionItem)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeSelectedOption()

        // If the fragment has no activity, the intent passed on is null; whatever the helper
        // returns is both set and shown.
        MachineNotificationNavigation.getOptionsContainerExtra(activity?.intent).also {
            viewModel.setOptionsData(it)
            viewModel.showOptions()
        }
    }

}
