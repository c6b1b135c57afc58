/*
 * Hosts the device-scan step of account creation by showing a new CreateAccountScanDeviceFragment
 * whenever the activity is created.
 */
package com.tortevio.unified.mvvm.authentication.createaccountscandevice

import android.os.Bundle
import app.base.FragmentContainerActivity

class CreateAccountScanDeviceActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(CreateAccountScanDeviceFragment())
    }
}
