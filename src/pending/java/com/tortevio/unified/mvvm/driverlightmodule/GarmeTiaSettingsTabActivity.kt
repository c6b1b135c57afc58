/*
 * Shows the driver light settings under a bottom navigation bar. onCreate logs the screen,
 * inflates the menu and installs a selection listener, then selects the settings item. That
 * selection runs the listener, which builds a DriverLightSettingsFragment for the view model's
 * light id and fades it into the container. The menu item instead goes back.
 */
package com.tortevio.unified.mvvm.driverlightmodule

import android.os.Bundle
import android.view.MenuItem
import com.tortevio.vallevel.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.koin.android.ext.android.inject

class GarmeTiaSettingsTabActivity : com.tortevio.unified.ui.base.BaseActivity() {

    /**
     * Injected lazily through Koin, so it is first resolved when the settings item is selected and
     * the light id is read.
     */
    val viewModel: com.tortevio.unified.data.garmetia.DriverLightViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bottom_navigation_view_layout)
        com.tortevio.unified.analytics.tracking.AnalyticsTracker.getInstance().trackScreen("DriverIdLight")
        findViewById<BottomNavigationView>(com.tortevio.unified.R.id.bottomNavigationView).inflateMenu(R.menu.bottom_navigation_driver_light_settings)
        findViewById<BottomNavigationView>(com.tortevio.unified.R.id.bottomNavigationView).setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Stays null for the menu item and for any other id, so the container is then left
                // unchanged.
                var fragment: androidx.fragment.app.Fragment? = null
                when (item.itemId) {
                    R.id.bottomNavigationMenu -> onBackPressed()
                    R.id.bottomNavigationGarmeTiaSettings -> fragment =
                        com.tortevio.unified.mvvm.driverlightmodule.settings.DriverLightSettingsFragment.newInstance(
                            viewModel.getLightId(),
                            false
                        )


                }
                if (fragment != null) {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    transaction.replace(R.id.containerLayout, fragment)
                    transaction.commit()
                }
                // Returns true for every item, so even the back item is marked as selected.
                return true
            }
        })
        // Set after the listener is installed, so this selection runs it and loads the first
        // fragment; if set earlier, the container would start empty.
        findViewById<BottomNavigationView>(com.tortevio.unified.R.id.bottomNavigationView).selectedItemId =
            R.id.bottomNavigationGarmeTiaSettings
    }
}
