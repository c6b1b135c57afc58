/*
 * Shows a list of expense groups, a summary of the selected ones and a submit button for the
 * approve, undo-approve or attest action. The list is driven by an ExpensesViewModel built with
 * the subclass's statusFilter, plus an ApprovalViewModel shared with the host activity.
 * onViewCreated builds the recycler view, date toolbar and button, subscribes every handler to the
 * view model's LiveData, then passes in the action type stored in the arguments. Loading happens
 * only on the page the user can see: both onResume and setUserVisibleHint go through
 * loadIfVisible. Each observer routes into a small handler that toggles view visibility or
 * forwards values to the shared model.
 */
package com.tortevio.unified.mvvm.expensesmodule.expenseslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import approval.ApprovalViewModel
import app.expense.Claim
import com.tortevio.vallevel.R
import com.tortevio.unified.view.base.BaseFragment
import ui.daterangetoolbar.DateRangeToolbar
import ui.daterangetoolbar.DateRangeToolbarListener
import ui.daterangetoolbar.DateRangeToolbarType
import app.errorhandling.ErrorHandler
import expenses.ExpenseApprovalStatus
import expenses.ExpensesAdapter
import expenses.ExpensesListener
import expenses.ExpensesViewModel
import i18n.normalize
import kotlinx.android.synthetic.main.expenses_list_fragment.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.machines3.SearchState
import app.machines3.Measurement
import app.di.ApprovalStatus
import app.expenses.SelectedExpensesSummary
import java.util.Date

abstract class ExpensesListFragment : BaseFragment(), ExpensesListener, DateRangeToolbarListener {

    //UI
    lateinit var expensesListAdapter: ExpensesAdapter
    lateinit var talreLorController: DateRangeToolbar

    // Injection
    val errorHandler: ErrorHandler by inject()

    /**
     * The parameters lambda reads statusFilter from the subclass, so each subclass gets a view
     * model scoped to its own approval status.
     */
    val viewModel: ExpensesViewModel by viewModel(parameters = { parametersOf(statusFilter) })
    /**
     * Scoped to the host activity, so the refreshing flag, total costs and selected expense set
     * here are seen outside this fragment.
     */
    val summaryViewModel: ApprovalViewModel by sharedViewModel()

    // Helpers
    private var visibleToUser: Boolean = false

    /**
     * The same key is written by setActionType and read in onViewCreated, so the two must stay in
     * step.
     */
    private val actionTypeKey: String = "EXTRA_EXPENSES_LIST_ACTION_TYPE_KEY"

    protected abstract val statusFilter: ApprovalStatus
    protected abstract val isApprovalEnabled: Boolean
    protected abstract val isAttestEnabled: Boolean

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.expenses_list_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        loadIfVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerView()
        initTalreLor()
        initSubmitButton()

        observeViewModel()

        // With no arguments, or when fromValue yields null, this falls back to unspecified. A
        // bundle that lacks the key still passes 0 to fromValue, because Bundle.getInt defaults to
        // 0.
        val actionType = arguments?.getInt(actionTypeKey)?.let { ExpenseApprovalStatus.fromValue(it) }
                ?: ExpenseApprovalStatus.unspecified
        viewModel.setSelectedAction(isAttestEnabled, isApprovalEnabled, actionType)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // A hint arriving before the fragment is resumed is ignored here, and onResume performs
        // the load instead.
        if (isVisible && isResumed) {
            loadIfVisible()
        }
    }
    private fun observeViewModel() {
        viewModel.expenseItems.observe(viewLifecycleOwner, Observer {
            it?.let {
                onExpensesLoaded(it)
            }
        })

        viewModel.summary.observe(viewLifecycleOwner, Observer { totalCostList ->
            onTotalCostChanged(totalCostList)
        })

        viewModel.totals.observe(viewLifecycleOwner, Observer { totals ->
            totals?.let {
                onSummaryChanged(it)
            }
        })

        viewModel.loadingState.observe(viewLifecycleOwner, Observer { isLoading ->
            onLoadingChanged(isLoading == true)
        })

        viewModel.approvedFlag.observe(viewLifecycleOwner, Observer { isApproved ->
            onTotalsVisibilityChanged(isApproved == true)
        })

        viewModel.attestedFlag.observe(viewLifecycleOwner, Observer { isAttested ->
            onFooterVisibilityChanged(isAttested == true)
        })

        viewModel.selectedActionType.observe(viewLifecycleOwner, Observer { actionType ->
            actionType?.let {
                onActionTypeChanged(it)
            }
        })

        viewModel.dateEvent.observe(viewLifecycleOwner, Observer { date ->
            onDateChanged(date)
        })

        viewModel.actionInProgress.observe(viewLifecycleOwner, Observer {isInProgress ->
            onSubmittingChanged(isInProgress == true)
        })

        viewModel.errorEvent.observe(viewLifecycleOwner, Observer { error ->
            onError(error)
        })
    }

    /**
     * Replaces all groups and redraws the whole list, then updateEmptyState also hides the summary
     * until new totals arrive.
     */
    private fun onExpensesLoaded(claims: List<SearchState>) {
        this.expensesListAdapter.setExpenseGroups(claims)
        this.expensesListAdapter.notifyDataSetChanged()

        updateEmptyState(claims)
    }

    private fun onError(e: Throwable) {
        activity?.let {
            this.errorHandler.handleError(it, e, null)
        }
    }

    /**
     * A hidden page skips this, so its costs never overwrite those of the page the user is looking
     * at in the shared model.
     */
    private fun onTotalCostChanged(claims: List<Measurement>) {
        if (this.visibleToUser) {
            this.summaryViewModel.setTotalCosts(claims)
        }
    }

    /**
     * With countExpenses 3, the summary is shown with the total and "3". With 0, the summary is
     * hidden and the old texts are left in place.
     */
    private fun onSummaryChanged(summary: SelectedExpensesSummary) {
        if (summary.countExpenses > 0) {
            this.showSummary()
            this.totalAmountText.text = summary.totalAmount

            val count = summary.countExpenses
            this.countText.text = count.toString()
        } else {
            this.hideSummary()
        }
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            this.showLoading()
        } else {
            this.showExpensesList()
        }
    }

    private fun onTotalsVisibilityChanged(isShown: Boolean) {
        if (isShown) {
            this.totalsLayout.visibility = View.VISIBLE
        } else {
            this.totalsLayout.visibility = View.GONE
        }
    }

    private fun onFooterVisibilityChanged(isShown: Boolean) {
        if (isShown) {
            this.footerLayout.visibility = View.VISIBLE
        } else {
            this.footerLayout.visibility = View.GONE
        }
    }

    /**
     * For unspecified the button keeps whatever text it already has.
     */
    private fun onActionTypeChanged(actionType: ExpenseApprovalStatus) {
        if (actionType != ExpenseApprovalStatus.unspecified) {
            updateActionButton(actionType)
        }
    }

    private fun onDateChanged(date: Date) {
        this.talreLorController.setDate(date)
    }

    private fun onSubmittingChanged(isSubmitting: Boolean) {
        if (isSubmitting) {
            this.showSubmitProgress()
        } else {
            this.resetSubmitButton()
        }
    }

    private fun resetSubmitButton() {
        this.submitButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.White))
        this.submitProgress.visibility = View.GONE
    }

    private fun hideSummary() {
        this.summaryLayout.visibility = View.GONE
    }

    /**
     * Paired with showLoading, which passes false to setRefreshing. The shared model gets true
     * when loading ends and the list is shown.
     */
    private fun showExpensesList() {
        this.recyclerView.visibility = View.VISIBLE
        this.loadingProgress.visibility = View.GONE

        this.summaryViewModel.setRefreshing(true)
    }

    /**
     * The toolbar starts in month mode with today as both start and end. This fragment is its
     * listener, so range changes reach onDateRangeChanged.
     */
    private fun initTalreLor() {
        this.talreLorController = DateRangeToolbar(requireContext(), DateRangeToolbarType.month, Date(), Date(), talreLorLayout, this)
    }

    private fun initRecyclerView() {
        activity?.let {
            // The fragment is the adapter's listener, so clicks arrive in onExpenseClicked and
            // selection changes arrive in onExpenseListChanged.
            this.expensesListAdapter = ExpensesAdapter(it, this)
            this.recyclerView.layoutManager = LinearLayoutManager(it)
            this.recyclerView.adapter = this.expensesListAdapter
        }
    }

    private fun initSubmitButton() {
        this.submitButton.setOnClickListener { view ->
            onSubmitClicked(view)
        }
    }

    private fun onSubmitClicked(view: View) {
        this.viewModel.executeSelectedAction()
    }

    private fun showSubmitProgress() {
        this.submitButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.StandardGoldColor))
        this.submitProgress.visibility = View.VISIBLE
    }

    /**
     * The recomputed totals come back through the totals LiveData into onSummaryChanged.
     */
    override fun onExpenseListChanged() {
        this.viewModel.buildTotalsSummary()
    }

    /**
     * When the hint is false, the page is only marked hidden and nothing reloads. Otherwise it is
     * marked visible and reloads from the start date.
     */
    fun loadIfVisible() {
        if (!this.userVisibleHint) {
            this.visibleToUser = false
            return
        } else {
            this.visibleToUser = true
        }

        this.viewModel.reloadFromStartDate()
    }

    override fun onExpenseClicked(expense: Claim) {
        this.summaryViewModel.onExpenseSelected(expense)
    }

    private fun showSummary() {
        this.summaryLayout.visibility = View.VISIBLE
    }

    private fun showLoading() {
        // INVISIBLE rather than GONE keeps the list's space in the layout while the spinner shows.
        this.recyclerView.visibility = View.INVISIBLE
        this.emptyText.visibility = View.INVISIBLE
        this.loadingProgress.visibility = View.VISIBLE

        this.hideSummary()

        this.summaryViewModel.setRefreshing(false)
    }

    private fun updateEmptyState(expenses: List<SearchState>) {
        // The summary is hidden on every new list and shown again only when totals report at least
        // one selected expense.
        this.summaryLayout.visibility = View.GONE

        if (expenses.isEmpty()) {
            this.emptyText.visibility = View.VISIBLE
        } else {
            this.emptyText.visibility = View.GONE
        }
    }

    private fun updateActionButton(actionType: ExpenseApprovalStatus) {
        // The labels come from normalize with fixed keys. Any other action type clears the button
        // text.
        when (actionType) {
            ExpenseApprovalStatus.approve -> {
                this.submitButton.text = normalize("approve_selected")
            }
            ExpenseApprovalStatus.undoApprove -> {
                this.submitButton.text = normalize("undo_approve_selected")
            }
            ExpenseApprovalStatus.attest -> {
                this.submitButton.text = normalize("attest_selected")
            }
            else -> {
                this.submitButton.text = ""
            }
        }
    }

    /**
     * This replaces the whole arguments bundle, and a null type leaves the existing arguments
     * untouched. It only takes effect if called before onViewCreated reads the key.
     */
    fun setActionType(type: ExpenseApprovalStatus?) {
        if (type != null) {
            val bundle = Bundle()
            bundle.putInt(this.actionTypeKey, type.value)
            this.arguments = bundle
        }
    }
}
