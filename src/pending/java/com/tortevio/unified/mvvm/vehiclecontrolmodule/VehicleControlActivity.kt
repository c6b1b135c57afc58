/*
 * Hosts a bottom navigation bar with an overview tab and a calendar tab, and logs the screen to
 * the tracker on creation. Each tab selection builds a new fragment and replaces the content of
 * containerLayout with a fade. The menu item leaves through onBackPressed, and the overview tab is
 * selected at startup.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule

import android.os.Bundle
import com.tortevio.vallevel.R
import dh.VehicleControlCalendarFragment
import kotlinx.android.synthetic.main.activity_bottom_navigation.*
import lh.VehicleControlOverviewFragment
import org.koin.android.ext.android.inject
import rj.BaseActivity
import rj.BaseFragment
import y6.Tracker

class VehicleControlActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tracker.trackScreen("VehicleControl")

        bottomNavigation.inflateMenu(R.menu.bottom_navigation_vehicle_control)
        bottomNavigation.setOnNavigationItemSelectedListener { menuItem ->
            var fragment: BaseFragment? = null

            // A fresh fragment is made on every selection, so the activity keeps no state between
            // tabs.
            when (menuItem.itemId) {
                R.id.bottomNavigationMenu -> onBackPressed()
                R.id.bottomNavigationVehicleControlOverview -> fragment = VehicleControlOverviewFragment()
                R.id.bottomNavigationVehicleControlCalendar -> fragment = VehicleControlCalendarFragment()
            }

            fragment?.let {
                supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.containerLayout, it)
                        .commit()
            }
            // Returning true marks the tapped item as selected.
            true
        }
        // Set after the listener so that the listener loads the overview fragment.
        bottomNavigation.selectedItemId = R.id.bottomNavigationVehicleControlOverview
    }

    /********* Third party libs ********* */
    private val tracker: Tracker by inject()
}
