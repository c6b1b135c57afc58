package expensetypes

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.expense.AllowanceRate
import app.expense.ExpenseRate
import app.expenses.ExpenseNavigator
import app.expenses.SelectedExpenseData
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import expenses.select.ExpenseTypeViewModel

/**
 * The expense and allowance types the user may claim (KExpenseTypesListActivity, opened by the
 * overview's add button). A chosen type opens a new expense or allowance of that type; once that is
 * saved this screen closes as saved too.
 */
class ExpenseTypesListFragment : SelectOptionsListFragment<ExpenseTypeViewModel>(ExpenseTypeViewModel::class) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        viewModel.selectionResult.observe(viewLifecycleOwner) { openDetails(it) }
        viewModel.showExpenseTypes()
    }

    private fun openDetails(selected: SelectedExpenseData) {
        when (val type = selected.baseExpenseType) {
            is ExpenseRate -> ExpenseNavigator.startExpenseDetails(
                requireContext(), this, type, type.name, null, selected.detailsActionType
            )
            is AllowanceRate -> ExpenseNavigator.startAllowanceDetails(
                requireContext(), this, type, type.name, null, selected.detailsActionType
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val saved = (requestCode == ExpenseNavigator.ExpenseDetailsRequestCode &&
                resultCode == ExpenseNavigator.ExpenseDetailsResultCodeSaved) ||
                (requestCode == ExpenseNavigator.AllowanceDetailsRequestCode &&
                        resultCode == ExpenseNavigator.AllowanceDetailsResultCodeSaved)
        if (saved) ExpenseNavigator.finishExpenseTypesSaved(requireActivity())
    }
}
