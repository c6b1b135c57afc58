/*
 * Hosts the inspection list screen and adds the fragment only on a fresh start, so a restored
 * state keeps the fragment already there.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspection

import android.os.Bundle
import app.base.FragmentContainerActivity

class VehicleControlInspectionActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showFragment(VehicleControlInspectionFragment())
        }
    }
}
