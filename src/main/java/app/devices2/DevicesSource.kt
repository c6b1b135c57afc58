/*
 * Common contract for loading a fleet's devices as a single asynchronous list.
 */
package app.devices2

import app.device.Device
import io.reactivex.Single

interface DevicesSource {
    fun getDevices(fleetId: Int?): Single<List<Device>>
}
