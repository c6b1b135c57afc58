package com.tortevio.unified.mvvm.installationmodule

import android.os.Bundle
import app.base.BottomNavActivity
import app.devicemessages.InstallationRouter
import app.devicemessages.TabDefaultView
import app.fleet2.MenuItem2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.installationmodule.installationdevicesoverview.InstallationDevicesOverviewFragment
import com.tortevio.unified.mvvm.installationmodule.installscandevice.InstallScanDeviceFragment
import com.tortevio.vallevel.R

/**
 * The installation module: a scan tab (InstallScanDeviceFragment) and a devices tab
 * (InstallationDevicesOverviewFragment). ActivityNavigation.openInstallation tells which tab opens
 * first (TabDefaultView on the intent); without one the scan tab opens.
 */
class InstallationTabActivity : BottomNavActivity() {

    override val navigationType: MenuItem2 = MenuItem2.installation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bottomNavigation = findViewById<BottomNavigationView>(ViewIds.bottomNavigationView)
        bottomNavigation.inflateMenu(R.menu.bottom_navigation_installation)
        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            val fragment = when (item.itemId) {
                R.id.bottomNavigationInstallationScan -> InstallScanDeviceFragment()
                R.id.bottomNavigationInstallationDevices -> InstallationDevicesOverviewFragment()
                else -> null
            }
            if (fragment != null) supportFragmentManager.beginTransaction().run {
                setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                replace(R.id.containerLayout, fragment)
                commit()
            }
            true
        }
        bottomNavigation.selectedItemId =
            if (InstallationRouter.getTabDefaultView(intent) == TabDefaultView.list) R.id.bottomNavigationInstallationDevices
            else R.id.bottomNavigationInstallationScan
    }
}
