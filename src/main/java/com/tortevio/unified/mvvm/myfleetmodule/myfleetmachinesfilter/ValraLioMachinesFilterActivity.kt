/*
 * Activity whose only job is to host the machines filter fragment.
 */
package com.tortevio.unified.mvvm.myfleetmodule.myfleetmachinesfilter

import android.os.Bundle
import app.base.FragmentContainerActivity

class ValraLioMachinesFilterActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, which Android requires to be called first.
        showFragment(MyFleetMachinesFilterFragment())
    }

}
