/*
 * Sets up the rental area's bottom-navigation screen. onCreate puts the rental menu into the
 * bottom bar, sends item selections to onTabSelected, then selects the offices-list item so the
 * first fragment loads through that same path. Only that one item id maps to a fragment.
 */
package com.tortevio.unified.mvvm.rentalmodule

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.rentalmodule.rentalofficeslist.RentalOfficesListFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.base.BottomNavActivity
import app.fleet2.MenuItem2

class RentalTabActivity : BottomNavActivity() {

    override val navigationType: MenuItem2
        get() = MenuItem2.rental

    /**
     * Swaps in a new fragment for a known item id with a fade. Unknown ids leave the container as
     * it is.
     */
    private fun onTabSelected(item: MenuItem): Boolean {
        var newFragment: Fragment? = null

        when (item.itemId) {
            R.id.bottomNavigationRentalOfficesList -> newFragment = RentalOfficesListFragment()
        }

        if (newFragment != null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            ft.replace(R.id.containerLayout, newFragment)
            ft.commit()
        }

        // Returns true for every id, so the bar marks the tapped item as selected even when no
        // fragment was shown.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<BottomNavigationView>(ViewIds.bottomNavigation)
            .inflateMenu(R.menu.bottom_navigation_rental)
        findViewById<BottomNavigationView>(ViewIds.bottomNavigation)
            .setOnNavigationItemSelectedListener { item -> onTabSelected(item) }
        // Set after the listener is attached, so the Material bar passes this selection to
        // onTabSelected, which fills the container.
        findViewById<BottomNavigationView>(ViewIds.bottomNavigation)
            .selectedItemId = R.id.bottomNavigationRentalOfficesList
    }
}
