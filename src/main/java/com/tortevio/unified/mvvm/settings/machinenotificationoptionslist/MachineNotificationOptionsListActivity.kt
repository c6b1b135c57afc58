/*
 * Hosts the machine notification option picker: each time the activity is created, it shows a new
 * MachineNotificationOptionsListFragment in the base container.
 */
package com.tortevio.unified.mvvm.settings.machinenotificationoptionslist

import android.os.Bundle

import app.base.FragmentContainerActivity

class MachineNotificationOptionsListActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(MachineNotificationOptionsListFragment())
    }

}
