/*
 * Hosts the service setup screen and adds its fragment only on a fresh start, because a restored
 * state brings the fragment back itself.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservicesetup

import android.os.Bundle
import app.base.FragmentContainerActivity

class VehicleControlServiceSetupActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            showFragment(VehicleControlServiceSetupFragment())
        }
    }
}
