/*
 * Activity whose only job is to host the machine details filter fragment.
 */
package com.tortevio.unified.mvvm.myfleetmodule.myfleetmachinedetailsfilter

import android.os.Bundle
import app.base.FragmentContainerActivity

class ValraLioMachineDetailsFilterActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new fragment is built on every creation, whether or not a saved state is passed.
        showFragment(MyFleetMachineDetailsFilterFragment())
    }

}
