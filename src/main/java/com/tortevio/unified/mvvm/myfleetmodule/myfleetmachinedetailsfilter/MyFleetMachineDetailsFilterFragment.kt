/*
 * Multi-select filter list for the machine details screen, driven by a FleetFilterViewModel.
 * onViewCreated attaches the apply observer before bindFilterView, and the apply event finishes
 * the activity through finishWithCode203, the result the details screen refreshes on. Every menu
 * item reports handled, and home also goes back.
 */
package com.tortevio.unified.mvvm.myfleetmodule.myfleetmachinedetailsfilter

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.myfleetnavigation.MyFleetNavigation
import com.tortevio.unified.mvvm.common.selectmultipleoptions.SelectMultipleOptionsListFragment
import fleet.filter.FleetFilterViewModel

class MyFleetMachineDetailsFilterFragment : SelectMultipleOptionsListFragment<FleetFilterViewModel>(FleetFilterViewModel::class){

  private fun observeViewModel() {
    // Observed with the fragment as owner, so the observer follows the fragment's lifecycle rather
    // than its view's.
    viewModel.applyEvent.observe(this) {
      MyFleetNavigation.finishWithCode203(activity)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
    android.R.id.home -> {
      activity?.onBackPressed()
      true
    }
    else -> true
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    observeViewModel()
    viewModel.bindFilterView()
  }
}
