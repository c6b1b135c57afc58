/*
 * Shows refueling details through the table-details base using RefuelingViewModel: it selects the
 * id read from the launching intent, starts the view model, and ends the activity through
 * MyFleetNavigation.finishWithCode204 on each finished event.
 */
package com.tortevio.unified.mvvm.myfleetmodule.incorrectrefueling

import android.os.Bundle
import android.view.View
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import app.myfleetnavigation.MyFleetNavigation
import refueling.RefuelingViewModel

class IncorrectRefuelingFragment :
    TableDetailsFragment<RefuelingViewModel>(RefuelingViewModel::class) {

    private fun observeViewModel() {
        // Tied to viewLifecycleOwner so that a recreated view does not stack a second observer.
        viewModel.finishedEvent.observe(viewLifecycleOwner) {
            MyFleetNavigation.finishWithCode204(requireActivity())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        enableHomeButton()
        observeViewModel()

        viewModel.setSelectedIndex(MyFleetNavigation.getRefuelingId(activity?.intent))
        viewModel.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
