/*
 * A device list page that shows only devices with the waiting status.
 */
package com.tortevio.unified.mvvm.installationmodule.deviceslist

import app.di.DeviceStatus

class DevicesListWaitingFragment : DevicesListFragment() {
    override fun getDeviceStatus(): DeviceStatus = DeviceStatus.waiting
}
