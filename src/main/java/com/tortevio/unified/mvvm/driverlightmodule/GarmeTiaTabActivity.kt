/*
 * Hosts a bottom-navigation screen that swaps a machines list and a machines map into one
 * container, replacing the fragment on every item selection. Which menu is inflated depends on
 * whether the user's profile is complete. When the view model emits a non-null id, the id is
 * parked in pendingMapSelection and the map item is selected. That selection runs
 * onNavigationItemSelected, which hands the id to the new map fragment once and clears it.
 */
package com.tortevio.unified.mvvm.driverlightmodule

import app.access.UserAccess
import app.analytics.AnalyticsApi
import android.os.Bundle
import android.view.MenuItem
import app.base.BottomNavActivity
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.driverlightmodule.machineslist.DriverLightMachinesListFragment
import com.tortevio.unified.mvvm.driverlightmodule.machinesmap.DriverLightMachinesMapFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.fleet2.MenuItem2
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.mapoverlay2.IntSignalViewModel

class GarmeTiaTabActivity : BottomNavActivity() {

    val garmeTiaViewModel: IntSignalViewModel by viewModel()
    /**
     * Holds an id only between onSelectionChanged and the next map selection; null means open the
     * map with no preselection.
     */
    private var pendingMapSelection: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bottomNavigation = findViewById<BottomNavigationView>(ViewIds.vBottomNavigationView)
        if (userAccess.isProfileComplete) {
            bottomNavigation.inflateMenu(R.menu.bottom_navigation_driver_light)
        } else {
            bottomNavigation.inflateMenu(R.menu.bottom_navigation_driver_light_without_map)
        }

        // Registered before the initial selection below so that selecting an item can route
        // through onNavigationItemSelected.
        bottomNavigation.setOnNavigationItemSelectedListener { item -> onNavigationItemSelected(item) }
        bottomNavigation.selectedItemId = R.id.bottomNavigationGarmeTiaMachinesList
        observeSelection()
    }

    private fun observeSelection() {
        garmeTiaViewModel.firstCountLiveData.observe(this) { signal ->
            onSelectionChanged(signal)
        }
    }

    private fun onSelectionChanged(id: Int?) {
        // Null emissions are ignored, so they neither switch tabs nor clear a parked id.
        if (id == null) return
        // Set pending selection and switch to map
        pendingMapSelection = id
        val bottomNavigation = findViewById<BottomNavigationView>(ViewIds.vBottomNavigationView)
        bottomNavigation.selectedItemId = R.id.bottomNavigationGarmeTiaMachinesMap
    }

    private fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val fragment: BaseFragment? = when (menuItem.itemId) {
            R.id.bottomNavigationGarmeTiaMachinesList -> DriverLightMachinesListFragment()
            R.id.bottomNavigationGarmeTiaMachinesMap -> {
                // Read then cleared so the id is used once: a signal of 7 opens newInstance(7),
                // and a later manual tap on the map opens newInstance(null).
                val selection = pendingMapSelection
                pendingMapSelection = null
                DriverLightMachinesMapFragment.newInstance(selection)
            }

            else -> null
        }

        // Unknown item ids create no transaction, yet the method still returns true so the item
        // shows as selected.
        if (fragment != null)
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.containerLayout, fragment)
                .commit()

        return true
    }

    val userAccess: UserAccess by inject()
    private val appPreferences: AnalyticsApi by inject()

    override val navigationType: MenuItem2 = MenuItem2.driverIdLight

    override val shouldShowQuickActionMenu: Boolean = false
}
