/*
 * Boolean checks on a Claim's kind, claimType, state and optional fields.
 */
package app.mapping

import app.expense.Claim
import app.fleet2.ApprovalStatus
import app.fleet2.CostType
import app.fleet2.MileageCostType

val Claim.isAllowance: Boolean get() = this.kind == CostType.allowance

val Claim.isExpense: Boolean get() = this.kind == CostType.expense

/**
 * True when image is neither null nor empty.
 */
val Claim.hasNote: Boolean get() = !this.image.isNullOrEmpty()

val Claim.hasLabel: Boolean get() = this.intent != null && this.intent != ""

/**
 * Does not look at kind. It excludes the toll and mileage claim types and any claim whose state is
 * attested.
 */
val Claim.isRegularExpense: Boolean get() {
    return this.claimType != MileageCostType.toll && this.claimType != MileageCostType.mileage && this.state != ApprovalStatus.attested
}

val Claim.isExpenseNormal: Boolean get() = this.kind == CostType.expense && this.claimType == MileageCostType.normal
