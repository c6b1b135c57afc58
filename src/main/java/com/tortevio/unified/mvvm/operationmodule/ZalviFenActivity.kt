/*
 * Hosts the operation screens behind a bottom bar, swapping a machine list fragment or a machine
 * map fragment into the container when a tab is selected. Values from the launch intent and
 * view-model signals are parked in two fields, which the selection listener hands to the next
 * fragment it builds and then clears.
 */
package com.tortevio.unified.mvvm.operationmodule

import android.os.Bundle
import app.base.BottomNavActivity
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.operationmodule.machineslist.OperationMachinesListFragment
import com.tortevio.unified.mvvm.operationmodule.machinesmap.OperationMachinesMapFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevio.unified.ViewIds
import app.fleet2.MenuItem2
import operationtab.OperationTabNavigation
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.mapoverlay2.IntSignalViewModel

class ZalviFenActivity : BottomNavActivity() {
    val viewModel: IntSignalViewModel by viewModel()

    // The bar of BottomNavActivity's layout (the synthetic activity_bottom_navigation accessor's view).
    private val bottomNavigationOperation get() = findViewById<BottomNavigationView>(ViewIds.bottomNavigationView)

    /**
     * Meant for the next map fragment only; filled from the intent or from firstCountLiveData.
     */
    private var pendingMachineId: Int? = null

    private var isFromPush = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bottomNavigationOperation.inflateMenu(R.menu.bottom_navigation_operation)

        // Read before the initial selection below, which is the first listener call and so the one
        // that consumes them.
        isFromPush = OperationTabNavigation.getShouldEnableLowBatteryDevicesFilter(intent)
        pendingMachineId = OperationTabNavigation.getMachineIdToShowOnMap(intent)

        bottomNavigationOperation.setOnNavigationItemSelectedListener { menuItem ->
            val fragment = when (menuItem.itemId) {
                R.id.bottomNavigationOperationMachinesList -> {
                    OperationMachinesListFragment.newInstance(isFromPush)
                }
                R.id.bottomNavigationOperationMachinesMap -> {
                    OperationMachinesMapFragment.newInstance(pendingMachineId, isFromPush)
                }
                else -> {
                    null
                }
            }
            // Unknown item ids build no fragment, so the container keeps its content.
            if (fragment != null) {
                supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.containerLayout, fragment)
                    .commit()
            }
            // Cleared on every selection, so a later plain tab switch gets neither flag nor
            // machine.
            pendingMachineId = null
            isFromPush = false
            // Returning true lets the bar show the item as selected.
            true
        }
        // This selection runs the listener set above and places the first fragment; it opens the
        // map tab unless the list flag is set.
        val openListItemId = if (OperationTabNavigation.getShouldShowMachinesList(intent)) {
            R.id.bottomNavigationOperationMachinesList
        } else {
            R.id.bottomNavigationOperationMachinesMap
        }
        bottomNavigationOperation.setSelectedItemId(openListItemId)

        observeViewModel()
    }

    override val navigationType = MenuItem2.operation

    private fun observeViewModel() {
        viewModel.firstCountLiveData.observe(this) { machineId ->
            if (machineId != null) {
                // Stored before selecting so the listener passes this id to the new map fragment.
                pendingMachineId = machineId
                bottomNavigationOperation.setSelectedItemId(R.id.bottomNavigationOperationMachinesMap)
            }
        }

        // The emitted value is unused; any emission switches to the list tab.
        viewModel.secondCountLiveData.observe(this) {
            bottomNavigationOperation.setSelectedItemId(R.id.bottomNavigationOperationMachinesList)
        }
    }
}
