/*
 * Shows the tool filter list with an extra low-battery checkbox. It restores the filter from the
 * activity intent into ToolFilterViewModel and loads its state. It keeps the checkbox in step with
 * lowBatteryFilterLiveData. When filterEvent emits, it returns the filter container as the
 * activity result and finishes.
 */
package com.tortevio.unified.mvvm.mytoolsmodule.jaldalor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import i18n.normalize
import app.toolfilter.ToolFilterDataContainer
import app.toolfilter.ToolFilterNavigator
import app.toolfilter.ToolFilterViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment

class ToolFilterFragment :
    SelectOptionsListFragment<ToolFilterViewModel>(ToolFilterViewModel::class) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tool_filter_layout, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupLowBatteryLabel()
        setupCheckboxListener()
        observeViewModel()

        val container = ToolFilterNavigator.getFilterResult(activity?.intent)

        // Restored before loadFilterState runs, so loading starts from the incoming container.
        vm().restoreFromContainer(container)

        vm().loadFilterState()
    }

    private fun setupLowBatteryLabel() {
        findView<TextView>(ViewIds.lowBatteryLabel).text =
            normalize("tool_filters_show_low_battery_devices")
    }

    private fun setupCheckboxListener() {
        // A click listener fires only on user taps, not when updateLowBatteryCheckbox sets
        // isChecked, so that update does not echo back into the view model.
        findView<CheckBox>(ViewIds.lowBatteryCheckbox).setOnClickListener {
            onLowBatteryToggled(it)
        }
    }

    private fun onLowBatteryToggled(view: View) {
        // Reads the checkbox itself; the clicked view argument is not used.
        val checked = findView<CheckBox>(ViewIds.lowBatteryCheckbox).isChecked
        vm().setLowBatteryFilterEnabled(checked)
    }

    private fun observeViewModel() {
        vm().lowBatteryFilterLiveData.observe(this) { isEnabled ->
            updateLowBatteryCheckbox(isEnabled)
        }

        vm().filterEvent.observe(this) { container ->
            handleNavigation(container)
        }
    }

    private fun updateLowBatteryCheckbox(isEnabled: Boolean) {
        val checkbox: CheckBox = findView(ViewIds.lowBatteryCheckbox)
        checkbox.isChecked = isEnabled
    }

    private fun handleNavigation(container: ToolFilterDataContainer?) {
        // A null container is passed on as is.
        ToolFilterNavigator.setResultAndFinish(activity, container)
    }

    private fun vm(): ToolFilterViewModel =
        viewModel

    private fun <T : View> findView(id: Int): T =
        view!!.findViewById(id)
}
