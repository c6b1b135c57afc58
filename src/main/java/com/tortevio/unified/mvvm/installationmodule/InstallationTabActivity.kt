package com.tortevio.unified.mvvm.installationmodule

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.base.BottomNavActivity
import app.device.Device
import app.devicemessages.InstallationRouter
import app.devicemessages.TabDefaultView
import app.fleet2.MenuItem2
import app.model5.Beacon
import app.navigation2.AppNavigator
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.installationmodule.installationdevicesoverview.InstallationDevicesOverviewFragment
import com.tortevio.unified.mvvm.installationmodule.installscandevice.InstallScanDeviceFragment
import com.tortevio.vallevel.R

/**
 * The installation module: a scan tab (InstallScanDeviceFragment) and a devices tab
 * (InstallationDevicesOverviewFragment). ActivityNavigation.openInstallation tells which tab opens
 * first (TabDefaultView on the intent); without one the scan tab opens. A device the scan tab hands on goes to its
 * installation status, as a waiting device of the devices tab does.
 */
class InstallationTabActivity : BottomNavActivity(), AppNavigator {

    override val navigationType: MenuItem2 = MenuItem2.installation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bottomNavigation = findViewById<BottomNavigationView>(ViewIds.bottomNavigationView)
        bottomNavigation.inflateMenu(R.menu.bottom_navigation_installation)
        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            val fragment = when (item.itemId) {
                R.id.bottomNavigationInstallationScan -> InstallScanDeviceFragment().apply { setListener(this@InstallationTabActivity) }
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

    override fun showDevice(fragment: Fragment, device: Device) = InstallationRouter.startInstallStatus(this, fragment, device)

    // The tab is no step of a caller's flow: a beacon's or the driver-ID user's outcome leaves it on its scan.
    override fun showBeacon(fragment: Fragment, type: Beacon) = Unit
    override fun showBeaconDetails(it: Fragment, type: Beacon) = Unit
    override fun navigateBack(fragment: Fragment) = Unit
    override fun popBackStack(fragment: Fragment) = Unit
}
