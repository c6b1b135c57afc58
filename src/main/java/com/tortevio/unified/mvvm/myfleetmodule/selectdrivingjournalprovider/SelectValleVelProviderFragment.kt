/*
 * Shows provider choices as a table-details screen backed by ValleVelViewModel. It loads journal
 * settings for the machine in the hosting intent, starts the view model, and finishes the activity
 * with code 201 once a save succeeds.
 */
package com.tortevio.unified.mvvm.myfleetmodule.selectdrivingjournalprovider

import android.os.Bundle
import android.view.View
import app.vallevel.ValleVelViewModel
import app.myfleetnavigation.MyFleetNavigation
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment

class SelectValleVelProviderFragment : TableDetailsFragment<ValleVelViewModel>(ValleVelViewModel::class) {

  private fun observeViewModel() {
    viewModel.getSaveSuccessLiveDataProperty().observe(viewLifecycleOwner) {
      MyFleetNavigation.finishWithCode201(requireActivity())
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    enableHomeButton()
    observeViewModel()
    // If the fragment is detached, activity?.intent hands a null intent to getMachine.
    viewModel.setJournalSettings(MyFleetNavigation.getMachine(activity?.intent))
    viewModel.start()
  }
}
