/*
 * Shows the driver light settings fragment through FragmentContainerActivity's showFragment when
 * the activity is created.
 */
package com.tortevio.unified.mvvm.driverlightmodule.driverlightsettings

import android.os.Bundle
import app.base.FragmentContainerActivity

class GarmeTiaSettingsActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(DriverLightSettingsFragment())
    }
}
