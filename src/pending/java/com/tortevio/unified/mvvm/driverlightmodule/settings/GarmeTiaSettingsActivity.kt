/*
 * Shows the driver light settings fragment in a plain container, for the light id read from the
 * launching intent's extras.
 */
package com.tortevio.unified.mvvm.driverlightmodule.settings

import android.os.Bundle
import com.tortevio.vallevel.R

class GarmeTiaSettingsActivity : com.tortevio.unified.ui.base.BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container_activity)
        val lightId = com.tortevio.unified.mvvm.driverlightmodule.intent.GarmeTiaExtras.getLightId(intent)

        // Passes true here, where the tab activity passes false.
        showFragment(DriverLightSettingsFragment.newInstance(lightId, true))

    }
}
