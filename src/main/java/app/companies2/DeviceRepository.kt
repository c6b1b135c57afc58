package app.companies2

import api.DeviceService
import app.fleet2.Company2
import nz.i_2

class DeviceRepository(private val devicesService: DeviceService) {

    /**
     * Hands the service result straight back for this id, with no caching.
     */
    fun getDevices(id: Int): i_2<List<Company2>> {
        return devicesService.getDeviceTodos(id)
    }
}
