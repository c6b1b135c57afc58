/*
 * Hosts the machines section with a bottom navigation bar that swaps a list fragment and a map
 * fragment into one container. The map tab is selected on start, and every selection builds a new
 * fragment and replaces the old one with a fade. An Int coming from IntSignalViewModel is stored
 * in pendingTabId and the map tab is selected, so the next map fragment is created with that value
 * and the field is cleared.
 */
package com.tortevio.unified.mvvm.machinesmodule

import android.os.Bundle
import app.base.BottomNavActivity
import app.fleet2.MenuItem2
import app.mapoverlay2.IntSignalViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.machinesmodule.machineslist.MachinesListFragment
import com.tortevio.unified.mvvm.machinesmodule.machinesmachinesmap.MachinesMachinesMapFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.koin.androidx.viewmodel.ext.android.viewModel

class MachinesTabActivity : BottomNavActivity() {
    /**
     * Value handed to the next map fragment; null means none, and it is cleared as soon as one map
     * fragment consumes it.
     */
    private var pendingTabId: Int? = null

    val viewModel by viewModel<IntSignalViewModel>()

    private fun observeTabRequests() {
        // Null emissions are ignored; a value is stored before the selection change so the map
        // branch of the selection listener can read it.
        viewModel.firstCountLiveData.observe(this) { tabId ->
            if (tabId != null) {
                pendingTabId = tabId
                findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId =
                    R.id.bottomNavigationMachinesMap
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).inflateMenu(R.menu.bottom_navigation_machines)
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).setOnNavigationItemSelectedListener { item ->
            val fragment: BaseFragment? = when (item.itemId) {
                R.id.bottomNavigationMachinesList -> MachinesListFragment()
                R.id.bottomNavigationMachinesMap -> {
                    // Clearing in also means only this one fragment gets the value; later map
                    // selections start with null.
                    MachinesMachinesMapFragment.create(pendingTabId).also {
                        pendingTabId = null
                    }
                }
                else -> null
            }
            if (fragment != null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                // replace removes the current tab's fragment from the container, so each tab
                // switch starts a new fragment.
                transaction.replace(R.id.containerLayout, fragment)
                transaction.commit()
            }
            true
        }
        // Set after the listener is installed so the listener can build the first map fragment;
        // pendingTabId is still null at this point.
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId =
            R.id.bottomNavigationMachinesMap
        // Registered after the initial selection, so any value it delivers selects the map tab
        // again with pendingTabId set.
        observeTabRequests()
    }

    override val navigationType: MenuItem2 = MenuItem2.machines
}
