/*
 * Supplies devices for a fleet, possibly null, by delegating to the service's owned-devices query.
 */
package app.devices2

import api.DeviceService
import app.device.Device
import io.reactivex.Single

class AllDevicesSource(private val devicesService: DeviceService) : DevicesSource {

    override fun getDevices(fleetId: Int?): Single<List<Device>> {
        return devicesService.getOwnedDevices(fleetId)
    }
}
