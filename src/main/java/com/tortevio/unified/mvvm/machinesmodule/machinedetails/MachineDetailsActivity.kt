/*
 * Hosts a single MachineDetailsFragment, created in onCreate and handed to the inherited container
 * through showFragment.
 */
package com.tortevio.unified.mvvm.machinesmodule.machinedetails

import android.os.Bundle
import app.base.FragmentContainerActivity

class MachineDetailsActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = MachineDetailsFragment()
        showFragment(fragment)
    }
}
