/*
 * Carries the battery state, tracker status and MAC address read from JSON. Only Gson sets these
 * fields, and isLowBattery stays false when its key is absent.
 */
package app.device

import app.fleet2.TrackerStatus

import com.google.gson.annotations.SerializedName

class DeviceStatusReport {

  @SerializedName("IsLowBattery")
  var isLowBattery: Boolean = false
    private set

  @SerializedName("BatteryLevel")
  var batteryLevel: Int? = null
    private set

  @SerializedName("Status")
  var status: TrackerStatus? = null
    private set

  @SerializedName("MacAddress")
  var macAddress: String? = null
    private set
}
