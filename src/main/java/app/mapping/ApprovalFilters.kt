/*
 * Adds two Expense flags: isReady passes isRepresentation straight through, and isApprovedMileage
 * needs both an approved state and the mileage claim type.
 */
package app.mapping

import app.expense.Expense
import app.fleet2.ApprovalStatus
import app.fleet2.MileageCostType

val Expense.isReady: Boolean
    get() = isRepresentation

val Expense.isApprovedMileage: Boolean
    get() = state == ApprovalStatus.approved && claimType == MileageCostType.mileage
