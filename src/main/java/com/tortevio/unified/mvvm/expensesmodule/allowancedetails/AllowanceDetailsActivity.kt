/*
 * Shows a new AllowanceDetailsFragment as this activity's content through the inherited
 * showFragment, each time onCreate runs.
 */
package com.tortevio.unified.mvvm.expensesmodule.allowancedetails

import android.os.Bundle
import app.base.FragmentContainerActivity

class AllowanceDetailsActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(AllowanceDetailsFragment())
    }
}
