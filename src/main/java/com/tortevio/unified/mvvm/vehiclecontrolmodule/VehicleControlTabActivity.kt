/*
 * Runs a bottom-navigation screen with two tabs, vehicle control overview and calendar. onCreate
 * fills the inherited navigation view with its menu, routes selections to onBottomNavItemSelected,
 * then selects the overview item, which makes the first fragment appear. Each selection replaces
 * the content of containerLayout with a new fragment instance, faded in and out.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule

import android.os.Bundle
import android.view.MenuItem
import app.base.BottomNavActivity
import app.fleet2.MenuItem2
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolcalendar.VehicleControlCalendarFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontroloverview.VehicleControlOverviewFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

class VehicleControlTabActivity : BottomNavActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).inflateMenu(R.menu.bottom_navigation_vehicle_control)
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).setOnNavigationItemSelectedListener { onBottomNavItemSelected(it) }
        // The listener must already be set here, so this selection builds the first tab's
        // fragment.
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationVehicleControlOverview
    }

    override val navigationType: MenuItem2
        get() = MenuItem2.vehicleControl

    private fun onBottomNavItemSelected(item: MenuItem): Boolean {
        var fragment: BaseFragment? = null
        when (item.itemId) {
            R.id.bottomNavigationVehicleControlOverview -> fragment = VehicleControlOverviewFragment()
            R.id.bottomNavigationVehicleControlCalendar -> fragment = VehicleControlCalendarFragment()
        }
        // For an unknown item id the fragment stays null and nothing is replaced, yet returning
        // true still marks the item as selected.
        if (fragment != null) {
            supportFragmentManager.beginTransaction().run {
                setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                replace(R.id.containerLayout, fragment)
            }.commit()
        }
        return true
    }

}
