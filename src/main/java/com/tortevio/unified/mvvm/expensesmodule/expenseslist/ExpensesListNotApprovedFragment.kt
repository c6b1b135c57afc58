/*
 * Lists expenses with the not-approved status filter, enables approval but not attest, and ignores
 * date range changes reported by the toolbar.
 */
package com.tortevio.unified.mvvm.expensesmodule.expenseslist

import app.di.ApprovalStatus
import java.util.Date

class ExpensesListNotApprovedFragment : ExpensesListFragment() {
    override val statusFilter: ApprovalStatus
        get() = ApprovalStatus.notApproved
    override val isApprovalEnabled: Boolean
        get() = true
    override val isAttestEnabled: Boolean
        get() = false

    override fun onDateRangeChanged(startDate: Date, endDate: Date) {
    }
}
