/*
 * Hosts the daily check section behind a bottom navigation bar. onCreate inflates the menu,
 * registers the selection handler and then selects the overview item. Selections are routed to
 * onBottomNavItemSelected, which swaps the matching fragment into the container.
 */
package com.tortevio.unified.mvvm.dailycheckmodule

import android.os.Bundle
import android.view.MenuItem
import app.base.BottomNavActivity
import app.fleet2.MenuItem2
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.dailycheckmodule.dailycheckmachineslist.DailyCheckMachinesListFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

class DailyCheckTabActivity : BottomNavActivity() {

    /**
     * Reports this screen's entry as MenuItem2.dailyCheck to BottomNavActivity.
     */
    override val navigationType: MenuItem2
        get() = MenuItem2.dailyCheck

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).inflateMenu(R.menu.bottom_navigation_daily_check)
        // The handler is registered before the item is selected, so the selection can be routed to
        // onBottomNavItemSelected.
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).setOnNavigationItemSelectedListener(::onBottomNavItemSelected)
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationDailyCheckOverview
    }


    /**
     * Only the overview id produces a fragment. Any other id leaves the container unchanged but
     * still returns true, so the item is shown as selected.
     */
    private fun onBottomNavItemSelected(item: MenuItem): Boolean {
        val fragment = when {
            item.itemId == R.id.bottomNavigationDailyCheckOverview -> DailyCheckMachinesListFragment()
            else -> null
        }

        fragment?.let {
            // replace drops whatever fragment currently sits in containerLayout and fades the new
            // one in.
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.containerLayout, it)
                .commit()
        }

        return true
    }

}
