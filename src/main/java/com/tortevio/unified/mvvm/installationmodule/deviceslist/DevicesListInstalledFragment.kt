/*
 * A device list page that shows only devices with the active status.
 */
package com.tortevio.unified.mvvm.installationmodule.deviceslist

import app.di.DeviceStatus

class DevicesListInstalledFragment : DevicesListFragment() {

    override fun getDeviceStatus(): DeviceStatus = DeviceStatus.active
}
