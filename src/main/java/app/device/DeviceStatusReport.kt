package app.device

import app.fleet2.TrackerStatus

import ww.c_2

/**
 * Setters are private, so outside code can only read these values.
 */
class DeviceStatusReport {

  @c_2("IsLowBattery")
  var isLowBattery: Boolean = false
    private set

  @c_2("BatteryLevel")
  var batteryLevel: Int? = null
    private set

  @c_2("Status")
  var status: TrackerStatus? = null
    private set

  @c_2("MacAddress")
  var macAddress: String? = null
    private set
}
