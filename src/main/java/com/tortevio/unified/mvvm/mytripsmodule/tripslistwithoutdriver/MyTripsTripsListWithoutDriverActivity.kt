/*
 * Container activity that, on each creation, including recreation from saved state, shows a new
 * MyTripsTripsListWithoutDriverFragment through the base class's showFragment.
 */
package com.tortevio.unified.mvvm.mytripsmodule.tripslistwithoutdriver

import android.os.Bundle
import app.base.FragmentContainerActivity

class MyTripsTripsListWithoutDriverActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(MyTripsTripsListWithoutDriverFragment())
    }
}
