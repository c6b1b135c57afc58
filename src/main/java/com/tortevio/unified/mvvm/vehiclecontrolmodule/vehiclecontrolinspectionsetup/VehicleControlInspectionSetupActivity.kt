/*
 * Hosts the inspection setup screen and adds its fragment only on first creation.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectionsetup

import android.os.Bundle
import app.base.FragmentContainerActivity

class VehicleControlInspectionSetupActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the existing fragment, so adding another
        // would duplicate it.
        if (savedInstanceState == null) {
            showFragment(VehicleControlInspectionSetupFragment())
        }
    }
}
