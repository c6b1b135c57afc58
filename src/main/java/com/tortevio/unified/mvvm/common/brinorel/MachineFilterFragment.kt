/*
 * Screen for the machine filter's low-battery option. It reads its input from the hosting
 * activity's intent and shows the view model's enabled state on a check box. A click sends the
 * box's new checked state to the view model. When the view model emits its output,
 * MachineFilterContract sets the activity result and finishes. Every menu item is consumed, and
 * only the home item triggers Back.
 */
package com.tortevio.unified.mvvm.common.brinorel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import i18n.normalize
import app.machinefilter.MachineFilterContract
import app.machinefilter.MachineFilterOutputDataContainer
import app.machinefilter.MachineFilterViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.selectmultipleoptions.SelectMultipleOptionsListFragment

class MachineFilterFragment :
    SelectMultipleOptionsListFragment<MachineFilterViewModel>(MachineFilterViewModel::class) {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.machine_filter_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Labels and listeners are set before setInput and updateScreen, so the first enabled
        // value lands on a check box that is already wired.
        setSelectionButtonTexts()
        setupClickListeners()
        observeViewModel()
        val input = MachineFilterContract.getInputFromIntent(activity?.intent)
        viewModel.setInput(input)
        viewModel.updateScreen()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) activity?.onBackPressed()

        return true
    }

    private fun observeViewModel() {
        viewModel.filterEnabledLiveData.observe(this) { enabled: Boolean -> onEnabledChanged(enabled) }
        // The output event ends the screen: showError passes the output on as the activity's
        // result.
        viewModel.outputEvent.observe(this) { output: MachineFilterOutputDataContainer -> showError(output) }
    }

    private fun setSelectionButtonTexts() {
        val lowBatteryFilterLabel = requireView().findViewById<TextView>(ViewIds.lowBatteryFilterLabel)
        lowBatteryFilterLabel.text = normalize("operation_filters_show_low_battery_devices")
    }

    private fun setupClickListeners() {
        requireView().findViewById<CheckBox>(ViewIds.lowBatteryFilterCheckBox)
            .setOnClickListener { view: View ->
                onCheckBoxClicked(
                    view
                )
            }
    }

    private fun onEnabledChanged(enabled: Boolean) {
        requireView().findViewById<CheckBox>(ViewIds.lowBatteryFilterCheckBox).isChecked = enabled
    }

    private fun showError(output: MachineFilterOutputDataContainer) {
        MachineFilterContract.setResultAndFinish(activity, output)
    }

    private fun onCheckBoxClicked(view: View) {
        // Reads the check box by id instead of using the clicked view. When the listener runs, the
        // box has already toggled, so isChecked holds the new state.
        viewModel.setLowBatteryFilterEnabled(requireView().findViewById<CheckBox>(ViewIds.lowBatteryFilterCheckBox).isChecked)
    }
}
