/*
 * Bottom-navigation screen that records a "DailyCheck" screen view, sets up its menu and opens on
 * the overview tab. Picking the overview item builds a new DailyCheckOverviewFragment and puts it
 * into the container with fade animations. Picking the menu item calls back navigation and changes
 * no fragment.
 */
package com.tortevio.unified.mvvm.dailycheckmodule

import analytics.AnalyticsTracker
import android.os.Bundle
import android.view.MenuItem
import base.BottomNavigationActivity
import com.tortevio.vallevel.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import dailycheck.DailyCheckOverviewFragment
import org.koin.android.ext.android.getDefaultScope
import com.tortevio.unified.R as UnifiedR

class DailyCheckActivity : BottomNavigationActivity() {

    /**
     * Fetched from the default Koin scope on first use, which is the trackScreen call in onCreate
     * after super.onCreate.
     */
    private val analyticsTracker: AnalyticsTracker by lazy {
        getDefaultScope().get()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analyticsTracker.trackScreen("DailyCheck")
        (findCachedViewById(UnifiedR.id.bottomNavigationView) as BottomNavigationView).let {
            it.e(R.menu.bottom_navigation_daily_check)
            it.setOnNavigationItemSelectedListener { item -> onBottomNavItemSelected(item) }
            // The listener is attached before the selection is set, so setting the selection can
            // run through onBottomNavItemSelected and load the first fragment.
            it.setSelectedItemId(R.id.bottomNavigationDailyCheckOverview)
        }
    }

    companion object {
        private fun DailyCheckActivity.onBottomNavItemSelected(item: MenuItem): Boolean {
            // Only the overview item produces a fragment; every other id leaves it null, so no
            // transaction starts.
            val fragment = when (item.itemId) {
                R.id.bottomNavigationDailyCheckOverview -> DailyCheckOverviewFragment()
                R.id.bottomNavigationMenu -> {
                    onBackPressed()
                    null
                }
                else -> null
            }
            fragment?.let {
                supportFragmentManager.beginTransaction().let {
                    it.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    it.s(R.id.containerLayout, fragment)
                    it.i()
                }
            }
            // Returns true for every item, including ids it does not handle.
            return true
        }
    }
}
