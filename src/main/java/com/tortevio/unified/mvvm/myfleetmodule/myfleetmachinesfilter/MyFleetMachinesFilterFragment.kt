/*
 * Multi-select filter list for the machines list. It loads the machine groups passed in the
 * activity intent into the view model and resets the filters. When the view model publishes filter
 * groups, it finishes the activity with them. View-model errors go to a Koin-resolved ErrorHandler
 * together with the activity; every menu item reports handled, and home also goes back.
 */
package com.tortevio.unified.mvvm.myfleetmodule.myfleetmachinesfilter

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.errorhandling.ErrorHandler
import app.machines3.MachineGroup
import app.myfleetnavigation.MyFleetNavigation
import di.FleetFilterViewModel
import com.tortevio.unified.mvvm.common.selectmultipleoptions.SelectMultipleOptionsListFragment
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class MyFleetMachinesFilterFragment : SelectMultipleOptionsListFragment<FleetFilterViewModel>(FleetFilterViewModel::class){

  /**
   * Resolved from the fragment's Koin scope on the first error, not at construction.
   */
  private val errorHandler: ErrorHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<ErrorHandler>() }

  private fun observeViewModel() {
    viewModel.errorLiveData.observe(this, ::onError)
    viewModel.getFilterGroupsLiveData().observe(this, ::onBrinoRelGroupsLoaded)
  }

  private fun onError(throwable: Throwable?) {
    activity?.let { errorHandler.handleError(it, throwable, null) }
  }

  private fun onBrinoRelGroupsLoaded(filterGroups: List<MachineGroup>) {
    MyFleetNavigation.finishWithFilterGroups(activity, filterGroups)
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
    val filterGroups = MyFleetNavigation.getFleetBrinoRelGroups(activity?.intent)
    // A missing list becomes empty, and resetFilters runs only after the groups are set.
    viewModel.setFilterGroups(filterGroups.orEmpty())
    viewModel.resetFilters()
  }
}
