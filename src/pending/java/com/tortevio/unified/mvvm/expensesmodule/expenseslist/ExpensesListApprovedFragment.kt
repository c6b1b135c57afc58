package com.tortevio.unified.mvvm.expensesmodule.expenseslist

import app.di.ApprovalStatus
import java.util.Date

class ExpensesListApprovedFragment : ExpensesListFragment() {

    override fun getStatusFilter(): ApprovalStatus = ApprovalStatus.approved

    override fun isAttestEnabled(): Boolean = false

    override fun isApprovalEnabled(): Boolean = true

    /**
     * Approved lists do not reload on date changes; the new range is dropped here.
     */
    override fun onDateRangeChanged(startDate: Date, endDate: Date) {
        // Not in use
    }
}
