/*
 * Holds a device record read from JSON by Gson, with each property bound to its JSON key through
 * SerializedName. Properties with a private setter can't be assigned from Kotlin outside the
 * class, but Gson still fills them reflectively. Keys missing from the JSON leave the initial
 * values in place, such as deviceId -1 and type DeviceModel.unknown.
 */
package app.device

import app.fleet2.Company2
import app.fleet2.DeviceModel
import app.fleet2.DeviceState
import app.fleet2.DeviceStatus
import app.fleet2.Machine
import app.fleet2.OdometerSource2

import java.util.Date

import com.google.gson.annotations.SerializedName

class Device {

  @SerializedName("SerialNumber")
  var serialNumber: String? = null
    private set

  @SerializedName("Name")
  var name: String? = null

  @SerializedName("HasInputs")
  var hasInputs: Boolean = false
    private set

  /**
   * Gson reads this from either LastCommunication or LastCommunicationDate and writes it under
   * LastCommunication.
   */
  @SerializedName(
      value = "LastCommunication",
      alternate = ["LastCommunicationDate"]
  )
  var lastCommunication: Date? = null
    private set

  @SerializedName("Machine")
  var machine: Machine? = null

  @SerializedName("Company")
  var company: Company2? = null
    private set

  @SerializedName("IsLowBattery")
  var isLowBattery: Boolean = false

  @SerializedName("ReplacementOrderDate")
  var replacementOrderDate: Date? = null
  @SerializedName("IsReplacement")
  var isReplacement: Boolean = false

  @SerializedName("BatteryLevel")
  var batteryLevel: Int? = null

  /**
   * btRfid holds a nested status report that is separate from the top-level battery fields.
   */
  @SerializedName("BtRfid")
  var btRfid: DeviceStatusReport? = null
    private set

  @SerializedName("OperationalStatus")
  var operationalStatus: DeviceState? = null
    private set

  @SerializedName("DistanceType")
  var distanceType: OdometerSource2? = null
    private set

  @SerializedName("IsVirtual")
  var isVirtual: Boolean = false
    private set

  /**
   * This is the only property without a SerializedName key, and it starts false.
   */
  var isIdentified: Boolean = false

  @SerializedName("DeviceId")
  var deviceId: Int = -1

  @SerializedName("Type")
  var type: DeviceModel? = DeviceModel.unknown

  @SerializedName("ComUnitState")
  var comUnitState = DeviceStatus.unspecified
    private set

  companion object
}
