/*
 * Hosts a bottom navigation bar that swaps fragments into containerLayout with a fade, starting on
 * the machines map. When the view model's selectedMachineId emits a non-null id, the activity
 * stores it in pendingMachineId and selects the map tab again. The tab listener then passes that
 * id to the new map fragment and clears it, so each stored id reaches only the next map fragment
 * created.
 */
package com.tortevio.unified.mvvm.operationmodule

import android.os.Bundle
import com.tortevio.vallevel.R
import kotlinx.android.synthetic.main.activity_bottom_navigation.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ne.MachinesListFragment
import oe.MachinesMapFragment
import q9.OperationViewModel
import rj.BaseActivity
import rj.BaseFragment
import y6.Tracker

class OperationActivity : BaseActivity() {

    /**
     * Null when no id waits for the map; set by the observer or setPendingMachineId.
     */
    private var pendingMachineId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tracker.trackScreen("Operation")

        bottomNavigation.inflateMenu(R.menu.bottom_navigation_operation)
        bottomNavigation.setOnNavigationItemSelectedListener { menuItem ->
            var fragment: BaseFragment? = null
            when (menuItem.itemId) {
                // This item leaves the screen instead of swapping content; fragment stays null, so
                // no transaction runs.
                R.id.bottomNavigationMenu -> onBackPressed()
                R.id.bottomNavigationOperationMachinesList -> fragment = MachinesListFragment()
                R.id.bottomNavigationOperationMachinesMap -> {
                    fragment = MachinesMapFragment.newInstance(pendingMachineId)
                    // The pending machine id is handed to the map only once
                    pendingMachineId = null
                }
            }
            fragment?.let {
                supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.containerLayout, it)
                        .commit()
            }
            // Returning true shows the tapped item as selected, the menu item included.
            true
        }
        // Runs after the listener is set, so the listener builds the first map fragment.
        bottomNavigation.selectedItemId = R.id.bottomNavigationOperationMachinesMap

        observeSelection()
    }

    private fun observeSelection() {
        operationViewModel.selectedMachineId.observe(this) { selectedMachineId ->
            // Navigates to the map and sets the pending machine id
            if (selectedMachineId != null) {
                // Must precede the tab selection, because the listener reads the id while creating
                // the map fragment.
                setPendingMachineId(selectedMachineId)
                bottomNavigation.selectedItemId = R.id.bottomNavigationOperationMachinesMap
            }
        }
    }

    /**
     * Takes effect only when the map tab is next selected; null clears a waiting id.
     */
    fun setPendingMachineId(id: Int?) {
        pendingMachineId = id
    }

    /********* ViewModel ********* */
    private val operationViewModel by viewModel<OperationViewModel>()

    /********* Third party libs ********* */
    private val tracker: Tracker by inject()
}
