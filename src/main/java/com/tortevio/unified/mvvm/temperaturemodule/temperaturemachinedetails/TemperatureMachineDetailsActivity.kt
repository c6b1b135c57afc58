/*
 * Hosts the temperature machine details screen by showing a new TemperatureMachineDetailsFragment
 * once the base activity is created.
 */
package com.tortevio.unified.mvvm.temperaturemodule.temperaturemachinedetails

import android.os.Bundle
import app.base.FragmentContainerActivity

class TemperatureMachineDetailsActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(TemperatureMachineDetailsFragment())
    }

}
