/*
 * A device list page that shows only devices with the replacePending status.
 */
package com.tortevio.unified.mvvm.installationmodule.deviceslist

import app.di.DeviceStatus

class DevicesListReplacePendingFragment : DevicesListFragment() {

    override fun getDeviceStatus(): DeviceStatus = DeviceStatus.replacePending
}
