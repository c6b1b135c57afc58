/*
 * Hosts the multiple-choice filter for fleet to-dos. It reads the filter input from the activity
 * intent, passes it to FilterViewModel and loads the filter state. When selectedOptions emits, it
 * finishes the activity with the selected categories. The observer is attached before
 * setFilterData and loadFilterState run.
 */
package com.tortevio.unified.mvvm.myfleetmodule.myfleettodosfilter

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.myfleetnavigation.MyFleetNavigation
import com.tortevio.unified.mvvm.common.selectmultipleoptions.SelectMultipleOptionsListFragment
import filter.FilterViewModel

class MyFleetTodosFilterFragment : SelectMultipleOptionsListFragment<FilterViewModel>(FilterViewModel::class) {

  private fun observeViewModel() {
    val fragment = this
    viewModel.selectedOptions.observe(fragment) { selectedFilterCategoriesList ->
      MyFleetNavigation.finishWithSelectedFilterCategories(activity, selectedFilterCategoriesList)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      activity?.onBackPressed()
    }
    // Every menu item is reported as handled, but only home triggers back navigation.
    return true
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    observeViewModel()
    val input = MyFleetNavigation.getValraLioTodosFilterInput(activity?.intent)
    viewModel.setFilterData(input)
    viewModel.loadFilterState()
  }
}
