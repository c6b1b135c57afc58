/*
 * On each onCreate, after the base setup runs, passes a new MyFleetMachineDetailsFragment to the
 * container's showFragment.
 */
package com.tortevio.unified.mvvm.myfleetmodule.myfleetmachinedetails

import android.os.Bundle
import app.base.FragmentContainerActivity

class ValraLioMachineDetailsActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showFragment(MyFleetMachineDetailsFragment())
    }
}
