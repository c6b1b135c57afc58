/*
 * Binds the expense details screen to its ExpenseDetailsViewModel. onViewCreated starts the model
 * with the input that ExpenseNavigator reads from the activity's intent, then enables or hides the
 * controls from the model's isEditable and isExisting flags, then subscribes to the model's data
 * and events. A loaded expense fills the fields, a saved or deleted event closes the screen
 * through ExpenseNavigator, and the save button parses the fields and hands them back to the
 * model.
 */
package com.tortevio.unified.mvvm.expensesmodule.expensedetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.errorhandling.ErrorHandler
import app.expense.Expense
import app.expenses.ExpenseNavigator
import app.format.CostFormatter
import app.i18n.formatDate
import app.i18n.normalize
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.vallevel.R
import org.koin.android.ext.android.inject

/**
 * An expense (receipt) opened from the expenses overview, or a new one of the type chosen in the
 * expense types list (ExpenseNavigator.startExpenseDetails): its date, amount, VAT and reason, saved
 * or deleted on the server.
 */
class ExpenseDetailsFragment : BaseFragment() {

    private val errorHandler: ErrorHandler by inject()
    /**
     * Created lazily through ViewModelProvider with this fragment as owner, so the model lives as
     * long as this fragment does, not the activity.
     */
    private val viewModel: ExpenseDetailsViewModel by lazy {
        ViewModelProvider(this)[ExpenseDetailsViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.expense_details_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById<Toolbar>(R.id.toolbar))
        enableHomeButton()
        setHasOptionsMenu(true)
        // start must run before the title and the flags below, because those are derived from the
        // input it stores.
        viewModel.start(ExpenseNavigator.getExpenseDetailsFromIntent(activity?.intent))
        setActionBarTitle(viewModel.title)

        val editable = viewModel.isEditable
        // In view mode all three edit fields are disabled, and the save and delete buttons below
        // are hidden.
        listOf(R.id.amountEditText, R.id.vatEditText, R.id.intentEditText).forEach {
            view.findViewById<EditText>(it).isEnabled = editable
        }
        view.findViewById<Button>(R.id.saveButton).apply {
            visibility = if (editable) View.VISIBLE else View.GONE
            text = normalize("save")
            setOnClickListener { save() }
        }
        view.findViewById<Button>(R.id.deleteButton).apply {
            // Delete needs both an editable screen and an existing expense. A new expense has no
            // id, so it never shows the button.
            visibility = if (editable && viewModel.isExisting) View.VISIBLE else View.GONE
            text = normalize("delete")
            setOnClickListener { viewModel.delete() }
        }

        // These observers use viewLifecycleOwner, so they are removed with the view and added
        // again when a new view is created.
        viewModel.expenseLiveData.observe(viewLifecycleOwner) { show(it) }
        viewModel.loadingLiveData.observe(viewLifecycleOwner) {
            // Only true shows the progress bar; false or null hide it.
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = if (it == true) View.VISIBLE else View.GONE
        }
        // Either event ends the screen through ExpenseNavigator, with the saved outcome or the
        // deleted outcome respectively.
        viewModel.savedEvent.observe(viewLifecycleOwner) { ExpenseNavigator.finishExpenseDetailsSaved(requireActivity()) }
        viewModel.deletedEvent.observe(viewLifecycleOwner) { ExpenseNavigator.finishExpenseDetailsDeleted(requireActivity()) }
        viewModel.errorEvent.observe(viewLifecycleOwner) { error ->
            activity?.let { errorHandler.handleError(it, error, null) }
        }
    }

    private fun show(expense: Expense) {
        val view = requireView()
        // A null date leaves the date text empty.
        view.findViewById<TextView>(R.id.expenseDateText).text = expense.expenseDate?.formatDate("dd/MM/yyyy") ?: ""
        view.findViewById<EditText>(R.id.amountEditText).setText(CostFormatter.formatCost(expense.totalAmount, false))
        view.findViewById<EditText>(R.id.vatEditText).setText(CostFormatter.formatCost(expense.vatAmount, false))
        view.findViewById<EditText>(R.id.intentEditText).setText(expense.intent ?: "")
        view.findViewById<TextView>(R.id.currencyText).text = expense.currency ?: ""
    }

    private fun save() {
        val view = requireView()
        // Comma decimals are accepted, so "12,50" becomes 12.5. Empty or unparsable text becomes
        // 0.0, which means a blank field saves as zero.
        fun number(id: Int) = view.findViewById<EditText>(id).text.toString().replace(',', '.').toDoubleOrNull() ?: 0.0
        viewModel.save(view.findViewById<EditText>(R.id.intentEditText).text.toString(), number(R.id.amountEditText), number(R.id.vatEditText))
    }

    /**
     * Only the up item is handled here. Other items fall through to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
