/*
 * Forwards a device request for the given id to the device service and returns its Single
 * unchanged.
 */
package app.companies2

import api.DeviceService
import app.fleet2.Company2
import io.reactivex.Single

class DeviceRepository(private val devicesService: DeviceService) {

    fun getDevices(id: Int): Single<List<Company2>> {
        return devicesService.getDeviceTodos(id)
    }
}
