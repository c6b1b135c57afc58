/*
 * Shows a bottom-navigation screen whose overview item swaps a DrivingBehaviorOverviewFragment
 * into the container. onCreate inflates the menu and registers the listener before choosing an
 * item, so the first selection goes through handleNavigationItem.
 */
package com.tortevio.unified.mvvm.drivingbehaviormodule

import android.os.Bundle
import android.view.MenuItem
import app.base.BottomNavActivity
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.drivingbehaviormodule.drivingbehavioroverview.DrivingBehaviorOverviewFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.fleet2.MenuItem2

class GalreRioTabActivity : BottomNavActivity() {

    /**
     * Looked up with findViewById on each access rather than cached.
     */
    private val bottomNavigation: BottomNavigationView
        get() = findViewById(ViewIds.bottomNavigation)

    override val navigationType: MenuItem2 = MenuItem2.drivingBehaviour

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bottomNavigation.inflateMenu(R.menu.bottom_navigation_driving_behavior)
        bottomNavigation.setOnNavigationItemSelectedListener { item -> handleNavigationItem(item) }
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // already shown, and selecting again would add a second replace.
        if (savedInstanceState == null) {
            bottomNavigation.setSelectedItemId(R.id.bottomNavigationGalreRioOverview)
        }
    }

    private fun handleNavigationItem(menuItem: MenuItem): Boolean {
        val fragment = when (menuItem.itemId) {
            R.id.bottomNavigationGalreRioOverview -> DrivingBehaviorOverviewFragment()
            else -> null
        }
        fragment?.let { f ->
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                // Replace removes whatever fragment the container held, so only one screen is
                // attached at a time.
                replace(R.id.containerLayout, f)
                commit()
            }
        }
        // True for every item, even unmatched ones, so the tapped item is still highlighted while
        // the container stays unchanged.
        return true
    }
}
