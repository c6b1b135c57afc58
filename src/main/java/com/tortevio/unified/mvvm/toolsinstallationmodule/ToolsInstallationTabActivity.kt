/*
 * Sets up the tool installation screen with a two-tab bottom navigation bar. Each tab swaps a
 * freshly built fragment into containerLayout. The menu is inflated and the listener is attached
 * before the initial selection is made. Because of that order, selecting the scan tab at the end
 * loads the first fragment through the same listener.
 */
package com.tortevio.unified.mvvm.toolsinstallationmodule

import android.os.Bundle
import app.base.BottomNavActivity
import app.fleet2.MenuItem2
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.toolsinstallationmodule.scanunit.ScanUnitFragment
import com.tortevio.unified.mvvm.toolsinstallationmodule.toolunitsoverview.ToolUnitsOverviewFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

class ToolsInstallationTabActivity : BottomNavActivity() {

    override val navigationType = MenuItem2.toolInstallation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val showBottomNavigation =
            findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        showBottomNavigation.inflateMenu(R.menu.bottom_navigation_tools_installation)
        showBottomNavigation.setOnNavigationItemSelectedListener { item ->

            val selectedFragment: BaseFragment? =
                when (item.itemId) {
                    R.id.bottomNavigationScanTelvoRo ->
                        ScanUnitFragment()
                    R.id.bottomNavigationIxtaRaList ->
                        ToolUnitsOverviewFragment()
                    else -> null
                }

            // An unmatched id gives null and leaves the container as it is. The listener still
            // returns true, so the bar marks that item as selected.
            if (selectedFragment != null) {
                // replace swaps out the current fragment with a fade. It is not added to the back
                // stack, so back does not return to the previous tab.
                this.supportFragmentManager.beginTransaction().apply {
                    setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    replace(R.id.containerLayout, selectedFragment)
                    commit()
                }

            }

            true
        }
        // This must run after the listener is set, or no fragment would be shown at start.
        showBottomNavigation.selectedItemId = R.id.bottomNavigationScanTelvoRo
    }
}
