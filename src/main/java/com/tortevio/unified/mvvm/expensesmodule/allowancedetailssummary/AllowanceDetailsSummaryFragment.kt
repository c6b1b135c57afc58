/*
 * Connects this allowance summary to the expense form view model that it shares with the activity.
 * Form state and the form's button visibility go into this fragment's view model, which loads the
 * allowance and turns item editing on or off. The summary dates and message events that view model
 * produces go back to the form. All four observers are registered in onViewCreated, just before
 * the labels are initialised.
 */
package com.tortevio.unified.mvvm.expensesmodule.allowancedetailssummary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.expenses.AllowanceDetailsSummaryInputDataContainer
import app.expenses.AllowanceDetailsSummaryOutputDataContainer
import app.allowancesummary.AllowanceDetailsSummaryViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.tabledetails.EmbeddedTableDetailsFragment
import expense.ui.ExpenseFormViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AllowanceDetailsSummaryFragment :
    EmbeddedTableDetailsFragment<AllowanceDetailsSummaryViewModel>(AllowanceDetailsSummaryViewModel::class) {

    // Shared with the hosting activity
    val formViewModel: ExpenseFormViewModel by viewModel(ownerProducer = { requireActivity() })

    private fun handleInputData(expenseState: AllowanceDetailsSummaryInputDataContainer) {
        viewModel.loadAllowance(expenseState)
    }

    private fun handleEditable(editable: Boolean) {
        viewModel.setItemsEnabled(editable)
    }

    private fun observeViewModel() {
        // Each observer is bound to viewLifecycleOwner, so it stops when the view is destroyed and
        // is registered again when the view is recreated.
        formViewModel.expenseStateLiveData.observe(viewLifecycleOwner) {
            handleInputData(it)
        }
        formViewModel.buttonVisibleLiveData.observe(viewLifecycleOwner) {
            // The form's button visibility flag also decides whether the summary items can be
            // edited.
            handleEditable(it)
        }
        viewModel.summaryData.observe(viewLifecycleOwner) {
            handleDateRange(it)
        }
        viewModel.messageEvents.observe(viewLifecycleOwner) {
            handleIntention(it)
        }
    }

    private fun handleDateRange(output: AllowanceDetailsSummaryOutputDataContainer) {
        val startDate = output.startDate
        val endDate = output.endDate
        // The range is only sent once both ends are set, so output where either date is null is
        // dropped.
        if (startDate != null && endDate != null) {
            formViewModel.onDateRangeChanged(startDate, endDate)
        }
    }

    private fun handleIntention(intention: String) {
        // Leading and trailing whitespace is removed before the text reaches the form.
        formViewModel.onIntentionChanged(intention.trim())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.allowance_details_summary_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        viewModel.initLabels()
    }
}
