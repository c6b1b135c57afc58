/*
 * Activity that, on each creation, shows a new expense details fragment through the base
 * container's showFragment.
 */
package com.tortevio.unified.mvvm.expensesmodule.expensedetails

import android.os.Bundle
import app.base.FragmentContainerActivity

class ExpenseDetailsActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(ExpenseDetailsFragment())
    }
}
