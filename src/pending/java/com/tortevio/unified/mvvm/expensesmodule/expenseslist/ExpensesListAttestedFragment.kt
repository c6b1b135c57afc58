package com.tortevio.unified.mvvm.expensesmodule.expenseslist

import android.view.View
import app.di.ApprovalStatus
import com.tortevio.unified.R
import com.tortevio.unified.view.uicontrols.InterceptScrollingRecyclerView
import java.util.Date

class ExpensesListAttestedFragment : ExpensesListFragment() {

    override fun getStatusFilter(): ApprovalStatus = ApprovalStatus.attested

    override fun isAttestEnabled(): Boolean = true

    override fun isApprovalEnabled(): Boolean = false

    /**
     * Requires the view to exist. Scrolling to the top first means the reloaded range is shown
     * from its first item.
     */
    override fun onDateRangeChanged(startDate: Date, endDate: Date) {
        (view?.findViewById<View>(R.id.expensesRecyclerView) as InterceptScrollingRecyclerView)
            .layoutManager?.scrollToPosition(0)
        viewModel.loadExpenses(startDate, endDate)
    }
}
