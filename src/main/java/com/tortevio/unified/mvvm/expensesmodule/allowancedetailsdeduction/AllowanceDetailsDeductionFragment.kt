/*
 * Shows an allowance's deductions in a scrolling list and sends edits back to the expense form
 * model shared with the host activity. Deductions come from the shared ExpenseFormViewModel and
 * are loaded into a DeductionsViewModel scoped to this fragment. Its deductionsLiveData output
 * then feeds the adapter. The adapter reports edits through the DeductionsListener callback, which
 * passes them back to the form model. The editable flag from the form model turns adapter input on
 * or off.
 */
package com.tortevio.unified.mvvm.expensesmodule.allowancedetailsdeduction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.expense.Deduction
import app.expenses.AllowanceDeductionsInput
import app.allowancesummary.AllowanceDetailsSummaryViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.unified.view.uicontrols.InterceptScrollingRecyclerView
import deductions.DeductionsAdapter
import deductions.DeductionsListener
import deductions.DeductionsViewModel
import expense.ui.ExpenseFormViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AllowanceDetailsDeductionFragment :
    BaseFragment(),
    DeductionsListener {

    val deductionsViewModel: DeductionsViewModel by viewModel()
    private val activityViewModel: AllowanceDetailsSummaryViewModel by sharedViewModel()
    val expensesViewModel: ExpenseFormViewModel by sharedViewModel()

    /**
     * Assigned only in setupRecyclerView, and only while an activity is attached; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var deductionsAdapter: DeductionsAdapter

    private fun observeViewModels() {
        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and do not pile up when the view is recreated.
        expensesViewModel.deductionsStateLiveData.observe(viewLifecycleOwner, Observer { applyDeductions(it) })
        expensesViewModel.buttonVisibleLiveData.observe(viewLifecycleOwner, Observer { onEditableChanged(it) })
        deductionsViewModel.deductionsLiveData.observe(viewLifecycleOwner, Observer { onSortedDeductionsChanged(it) })
    }

    private fun applyDeductions(input: AllowanceDeductionsInput) {
        // A null deductions list is ignored, so the rows already shown stay in place.
        input.deductions?.let { deductionsViewModel.loadDeductions(it) }
    }

    private fun onEditableChanged(isEditable: Boolean) {
        deductionsAdapter.enabled = isEditable
        // Rebinds every row so rows already on screen pick up the new enabled state.
        deductionsAdapter.notifyDataSetChanged()
    }

    private fun onSortedDeductionsChanged(sortedDeductionsList: List<Deduction>) {
        deductionsAdapter.deductions = sortedDeductionsList
        deductionsAdapter.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        activity?.let {
            deductionsAdapter =
                DeductionsAdapter(
                    it,
                    this
                )
            requireView().findViewById<InterceptScrollingRecyclerView>(ViewIds.recyclerView).layoutManager =
                LinearLayoutManager(it)
            requireView().findViewById<InterceptScrollingRecyclerView>(ViewIds.recyclerView).adapter =
                deductionsAdapter
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.allowance_details_deductions_list_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // The observers write to deductionsAdapter, so the adapter is built first.
        observeViewModels()
    }

    /**
     * Called by the adapter; the edited list goes to the shared form model rather than straight
     * back to the adapter.
     */
    override fun onDeductionsChanged(deductionsList: List<Deduction>) {
        expensesViewModel.onDeductionsChanged(deductionsList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
