/*
 * Hosts the multi-select ticket field fragment and shows a new instance of it each time onCreate
 * runs.
 */
package com.tortevio.unified.mvvm.workordermodule.workordermultiselectticketfieldview

import android.os.Bundle
import app.base.FragmentContainerActivity

class WorkOrderMultiSelectTicketFieldActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(WorkOrderMultiSelectTicketFieldFragment())
    }
}
