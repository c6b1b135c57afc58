/*
 * Hosts the temperature sensor filter screen by placing a new TemperatureSensorsFilterFragment in
 * its container when the activity is created.
 */
package com.tortevio.unified.mvvm.temperaturemodule.temperaturesensorsfilter

import android.os.Bundle
import app.base.FragmentContainerActivity

class TemperatureSensorsFilterActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(TemperatureSensorsFilterFragment())
    }
}
