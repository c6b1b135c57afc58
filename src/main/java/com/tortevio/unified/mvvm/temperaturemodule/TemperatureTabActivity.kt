/*
 * Bottom-navigation screen that switches between a temperature map fragment and an overview
 * fragment. When firstCountLiveData emits a machine id, the id is stored and the map tab is
 * selected. Selecting the tab runs the listener, which builds the map fragment with that id and
 * then clears it. Each tab choice replaces the fragment in containerLayout with a fade.
 */
package com.tortevio.unified.mvvm.temperaturemodule

import android.os.Bundle
import android.view.MenuItem
import app.base.BottomNavActivity
import app.fleet2.MenuItem2
import app.mapoverlay2.IntSignalViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.temperaturemodule.temperaturemachinesmap.TemperatureMachinesMapFragment
import com.tortevio.unified.mvvm.temperaturemodule.temperaturemachinesoverview.TemperatureMachinesOverviewFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.koin.androidx.viewmodel.ext.android.viewModel

class TemperatureTabActivity : BottomNavActivity() {

    val temperatureViewModel: IntSignalViewModel by viewModel()
    /**
     * Machine id waiting for the next map fragment; set by selectMapMachine and reset to null once
     * the map tab uses it.
     */
    private var pendingMachineId: Int? = null

    private fun observeMapMachineId() {
        temperatureViewModel.firstCountLiveData.observe(this@TemperatureTabActivity) {
            selectMapMachine(it)
        }
    }

    private fun selectMapMachine(machineId: Int?) {
        if (machineId == null) return
        pendingMachineId = machineId
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId =
            R.id.bottomNavigationTemperatureMap
    }


    override val navigationType: MenuItem2 = MenuItem2.temperature

    private fun onBottomNavItemSelected(item: MenuItem): Boolean {
        val fragment = when (item.itemId) {
            // Example: id 42 yields newInstance(42) and the pending id becomes null, so a later
            // manual tap on the map opens it with no machine.
            R.id.bottomNavigationTemperatureMap -> TemperatureMachinesMapFragment.newInstance(pendingMachineId).also {
                pendingMachineId = null
            }
            R.id.bottomNavigationTemperatureOverview -> TemperatureMachinesOverviewFragment()
            else -> null
        }
        if (null != fragment) {
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                replace(R.id.containerLayout, fragment)
                commit()
            }
        }
        // Returns true for every id, so the item shows as selected even when no fragment was made.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).inflateMenu(R.menu.bottom_navigation_temperature)
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).setOnNavigationItemSelectedListener(::onBottomNavItemSelected)
        // This selection runs the listener set just above, so the listener has to be attached
        // first; pendingMachineId is still null here.
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationTemperatureMap
        observeMapMachineId()
    }

}
