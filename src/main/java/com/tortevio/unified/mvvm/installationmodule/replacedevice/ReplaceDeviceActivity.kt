/*
 * Shows the device replacement screen by placing a new ReplaceDeviceFragment into the container
 * when the activity is created.
 */
package com.tortevio.unified.mvvm.installationmodule.replacedevice

import android.os.Bundle
import app.base.FragmentContainerActivity

class ReplaceDeviceActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(ReplaceDeviceFragment())
    }
}
