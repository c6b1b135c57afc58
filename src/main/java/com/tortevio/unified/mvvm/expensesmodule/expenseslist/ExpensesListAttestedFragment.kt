/*
 * A variant of the expenses list that shows only attested items. Attestation is enabled and
 * approval is disabled.
 */
package com.tortevio.unified.mvvm.expensesmodule.expenseslist

import android.view.View
import app.di.ApprovalStatus
import com.tortevio.vallevel.R
import com.tortevio.unified.view.uicontrols.InterceptScrollingRecyclerView
import java.util.Date

class ExpensesListAttestedFragment : ExpensesListFragment() {

    override val statusFilter: ApprovalStatus = ApprovalStatus.attested

    override val isAttestEnabled: Boolean = true

    override val isApprovalEnabled: Boolean = false

    /**
     * A new date range scrolls the list back to its first row and then passes the range to the
     * view model, so the refreshed list starts at the top.
     */
    override fun onDateRangeChanged(startDate: Date, endDate: Date) {
        (view?.findViewById<View>(R.id.recyclerView) as InterceptScrollingRecyclerView)
            .layoutManager?.scrollToPosition(0)
        viewModel.setDateRange(startDate, endDate)
    }
}
