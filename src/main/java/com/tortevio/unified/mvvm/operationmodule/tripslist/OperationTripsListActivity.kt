/*
 * Hosts the operation trips list by showing a new OperationTripsListFragment in the base container
 * on every creation.
 */
package com.tortevio.unified.mvvm.operationmodule.tripslist

import android.os.Bundle
import app.base.FragmentContainerActivity

class OperationTripsListActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(OperationTripsListFragment())
    }
}
