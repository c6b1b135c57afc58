/*
 * Hosts a MachineAccidentDetailsFragment, which is created and shown in this activity's onCreate
 * after the base setup runs.
 */
package com.tortevio.unified.mvvm.common.accident.machineaccidentdetails

import android.os.Bundle
import app.base.FragmentContainerActivity

class MachineAccidentDetailsActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showFragment(MachineAccidentDetailsFragment())
    }
}
