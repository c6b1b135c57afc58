/*
 * Activity whose only job is to host the machines list fragment.
 */
package com.tortevio.unified.mvvm.myfleetmodule.myfleetmachineslist

import android.os.Bundle
import app.base.FragmentContainerActivity

class ValraLioMachinesListActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh fragment instance is made on each onCreate call.
        showFragment(MyFleetMachinesListFragment())
    }

}
