package com.tortevio.unified.mvvm.expensesmodule.expensedetails

import android.os.Bundle
import base.SingleFragmentActivity

class ExpenseDetailsActivity : SingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs regardless of savedInstanceState, so a fresh fragment is shown on every creation.
        showFragment(ExpenseDetailsFragment())
    }
}
