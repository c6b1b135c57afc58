/*
 * Builds the approval tabs from the user's attest and export permissions and publishes them, with
 * related screen state, through LiveData and event holders for observers. updateState drives the
 * permission-dependent state: it sets whether the not-approved list is shown, then the tab list,
 * then a heading message. onExpenseSelected turns a tapped claim into a navigation event for
 * either an expense or an allowance. The other setters forward refresh flags and cost totals to
 * observers.
 */
package approval

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.access.UserAccess
import app.expense.Claim
import app.expenses.AllowanceTypeInput
import app.expenses.ApprovalInput
import app.expenses.ApprovalStatus
import app.expenses.DetailsActionType
import app.expenses.ExpenseTypeInput
import app.i18n.normalize
import app.machines3.Measurement
import app.mapping.isAllowance
import app.mapping.isExpense
import app.mapping.isRegularExpense
import app.paging.PagingTabItem
import app.util.SingleLiveEvent
import expenses.ExpenseApprovalStatus
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ApprovalViewModel : ViewModel(), KoinComponent {

    /**
     * Resolved lazily through Koin, so the first read of permissions looks up UserAccess from the
     * container.
     */
    val permissions: UserAccess by inject()

    val approvalOptions = MutableLiveData<List<PagingTabItem>>()
    /**
     * Set by updateState to true only when the user can neither attest nor export, which is the
     * same case where buildApprovalItems returns its three fixed tabs.
     */
    val notApprovedVisible = SingleLiveEvent<Boolean>()

    val reloadEvent = SingleLiveEvent<Void>()
    val expenseDetailEvent = SingleLiveEvent<ExpenseTypeInput>()
    val expenseItemEvent = SingleLiveEvent<AllowanceTypeInput>()
    val messageEvent = SingleLiveEvent<String>()
    val totalCosts = MutableLiveData<List<Measurement>>()
    val refreshing = SingleLiveEvent<Boolean>()

    private fun createApprovedItem(title: String, status: ExpenseApprovalStatus) =
            PagingTabItem(title, ApprovalInput(ApprovalStatus.approved, status))

    private fun createAttestedItem(title: String) =
            PagingTabItem(title, ApprovalInput(ApprovalStatus.attested, ExpenseApprovalStatus.unspecified))

    /**
     * With neither permission the result is always three tabs (not approved, approved, attested);
     * otherwise it has one tab per permission in check order, e.g. attest only gives [attest] and
     * both give [attest, payment].
     */
    private fun buildApprovalItems(): List<PagingTabItem> {
        if (!permissions.canAttest() && !permissions.canExport())
        {
            return listOf(createNotApprovedItem(normalize("not_approved")),
                    createApprovedItem(normalize("approved"), ExpenseApprovalStatus.undoApprove),
                    createAttestedItem(normalize("attested")))
        }
        else
        {
            // This branch runs only when at least one permission holds, so the list is never empty
            // here.
            val items = arrayListOf<PagingTabItem>()
            if (permissions.canAttest())
                items.add(createApprovedItem(normalize("attest"), ExpenseApprovalStatus.attest))
            if (permissions.canExport())
                items.add(createAttestedItem(normalize("payment")))
            return items
        }
    }

    private fun createNotApprovedItem(title: String) =
            PagingTabItem(title, ApprovalInput(ApprovalStatus.notApproved,  ExpenseApprovalStatus.approve))

    /**
     * More than one tab covers both the no-permission case (three tabs) and the both-permissions
     * case, so the checks below run only when exactly one permission holds and exactly one message
     * is set.
     */
    private fun showOptionMessage() {
        val optionItems = buildApprovalItems()
        if (optionItems.size > 1)
        {
            messageEvent.value = normalize("expenses")
            return
        }

        if (permissions.canAttest())
            messageEvent.value = normalize("attest")

        if (permissions.canExport())
            messageEvent.value = normalize("payment")
    }

    fun reload() {
        reloadEvent.clearValue()
    }

    /**
     * showOptionMessage rebuilds the tab list itself rather than reading approvalOptions, so the
     * message stays consistent with permissions even if this order changes.
     */
    fun updateState() {
        notApprovedVisible.value = !permissions.canAttest() && !permissions.canExport()
        approvalOptions.value = buildApprovalItems()
        showOptionMessage()
    }

    fun stopRefreshing(position: Int){
        refreshing.value = false
    }


    fun onExpenseSelected(expense: Claim) {

        // The expense and allowance checks are independent, so a claim flagged as both would fire
        // both events; regular claims open in edit mode, all others in view mode.
        if (expense.isExpense) {
            if (expense.isRegularExpense)
                expenseDetailEvent.value = ExpenseTypeInput(
                        expenseType = null,
                        expenseTypeDescription = expense.currentTypeDescription,
                        expenseId = expense.id,
                        expenseDetailsActionType = DetailsActionType.edit)
            else
                expenseDetailEvent.value = ExpenseTypeInput(
                        expenseType = null,
                        expenseTypeDescription = expense.currentTypeDescription,
                        expenseId = expense.id,
                        expenseDetailsActionType = DetailsActionType.view)
        }

        // Mirrors the expense branch but emits an AllowanceTypeInput, leaving the allowance type
        // null and carrying only the description and id.
        if (expense.isAllowance) {
            if (expense.isRegularExpense)
                expenseItemEvent.value = AllowanceTypeInput(
                        allowanceType = null,
                        allowanceTypeDescription = expense.currentTypeDescription,
                        allowanceId = expense.id,
                        allowanceDetailsActionType = DetailsActionType.edit)
            else
                expenseItemEvent.value = AllowanceTypeInput(
                        allowanceType = null,
                        allowanceTypeDescription = expense.currentTypeDescription,
                        allowanceId = expense.id,
                        allowanceDetailsActionType = DetailsActionType.view)
        }
    }

    fun setTotalCosts(totalCosts: List<Measurement>) {
        this.totalCosts.value = totalCosts
    }

    fun setRefreshing(isRefreshing: Boolean) {
        refreshing.value = isRefreshing
    }
}
