/*
 * Shows a multi-select list of sensor filter options that is seeded from the launching intent, and
 * hands the chosen sensors back to the caller. Once the view exists, the fragment subscribes to
 * filteredItems, loads the filter input into the view model and asks it to update. Each emission
 * of filteredItems sets the activity result and finishes the activity.
 */
package com.tortevio.unified.mvvm.temperaturemodule.temperaturesensorsfilter

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.tortevio.unified.mvvm.common.selectmultipleoptions.SelectMultipleOptionsListFragment
import sensorsfilter.FilterOptionsViewModel
import temperature2.TemperatureNavigation

class TemperatureSensorsFilterFragment :
    SelectMultipleOptionsListFragment<FilterOptionsViewModel>(FilterOptionsViewModel::class) {

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }
        }
        // Every menu item is reported as handled, including ids other than home.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is registered before the filter data is set and updated, so a result
        // produced by those calls reaches it.
        observeViewModel()
        // If the fragment is detached, activity is null, and a null intent is passed to
        // getSensorsFilterInput.
        viewModel.setFilterData(TemperatureNavigation.getSensorsFilterInput(activity?.intent))
        viewModel.updateFilters()
    }

    private fun observeViewModel() {
        viewModel.filteredItems.observe(this) { selectedSensorsList ->
            TemperatureNavigation.setResultAndFinish(activity, selectedSensorsList)
        }
    }
}
