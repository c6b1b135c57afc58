package app.expenses

import expenses.ExpenseApprovalStatus

/**
 * The payload of one expenses overview tab: the approval state its list shows and the action that
 * the tab's selected claims get.
 */
data class ApprovalInput(val status: ApprovalStatus, val actionType: ExpenseApprovalStatus)
