/*
 * Hosts a single ExpenseTypesListFragment in the shared fragment container layout.
 */
package com.tortevio.unified.mvvm.expensesmodule.expensetypeslist

import android.os.Bundle
import app.base.FragmentContainerActivity
import com.tortevio.vallevel.R
import expensetypes.ExpenseTypesListFragment

class KExpenseTypesListActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container layout has to be set first, so the fragment has a view to be shown in.
        setContentView(R.layout.fragment_container_activity)
        showFragment(ExpenseTypesListFragment())
    }
}
