/*
 * A variant of the expenses list that shows only approved items. Approval is enabled, attestation
 * is disabled, and date range changes are ignored.
 */
package com.tortevio.unified.mvvm.expensesmodule.expenseslist

import app.di.ApprovalStatus
import java.util.Date

class ExpensesListApprovedFragment : ExpensesListFragment() {

    override val statusFilter: ApprovalStatus = ApprovalStatus.approved

    override val isAttestEnabled: Boolean = false

    override val isApprovalEnabled: Boolean = true

    override fun onDateRangeChanged(startDate: Date, endDate: Date) {
        // Not in use
    }
}
