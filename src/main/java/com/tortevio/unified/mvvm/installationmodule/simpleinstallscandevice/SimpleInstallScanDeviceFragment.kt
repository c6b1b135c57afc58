/*
 * Adds back navigation through the home button to the inherited scan-device screen: the options
 * menu and home button are turned on after the base view setup, and selecting home runs the
 * activity's back press.
 */
package com.tortevio.unified.mvvm.installationmodule.simpleinstallscandevice

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.tortevio.unified.mvvm.installationmodule.installscandevice.InstallScanDeviceFragment

class SimpleInstallScanDeviceFragment : InstallScanDeviceFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)
        enableHomeButton()
    }

    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }
        }
        return true
    }

}
