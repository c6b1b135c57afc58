/*
 * Lets the user pick several ticket field options from a list driven by the filter view model. The
 * view loads the starting choices from the hosting activity's intent into the model. A selection
 * event then finishes the activity and returns the chosen result.
 */
package com.tortevio.unified.mvvm.workordermodule.workordermultiselectticketfieldview

import android.os.Bundle
import android.view.View
import app.filter.FilterViewModel
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import workorder.WorkOrderNavigation

class WorkOrderMultiSelectTicketFieldFragment :
    SelectOptionsListFragment<FilterViewModel>(FilterViewModel::class) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        enableHomeButton()

        observeViewModel()

        // activity?.intent gives null when no activity is attached; the extra is set on the model
        // and then resetState is called.
        val multiSelectNamedEntity = WorkOrderNavigation.Launcher.getMultiSelectTicketFieldExtra(activity?.intent)
        viewModel.setState(multiSelectNamedEntity)
        viewModel.resetState()
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so the observer is removed with the view and each new view
        // registers only one.
        viewModel.selectionEvent.observe(viewLifecycleOwner) { workOrderSelectMultiSelectTicketFieldDataContainer ->
            WorkOrderNavigation.Launcher.finishWithMultiSelectTicketField(
                requireActivity(),
                workOrderSelectMultiSelectTicketFieldDataContainer
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
