package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolbooking

import android.os.Bundle
import app.base.FragmentContainerActivity

class VehicleControlBookingActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new booking fragment is shown only on first creation, not over a restored one.
        if (savedInstanceState == null) {
            showFragment(VehicleControlBookingFragment())
        }
    }
}
