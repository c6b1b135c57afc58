package app.device

import app.fleet2.Company2
import app.fleet2.DeviceModel
import app.fleet2.DeviceState
import app.fleet2.DeviceStatus
import app.fleet2.Machine
import app.fleet2.OdometerSource2

import java.util.Date

import ww.c_2

/**
 * Outside this class, only name, machine, battery, replacement, identified, deviceId and type can
 * be changed. All other setters are private.
 */
class Device {

  @c_2("SerialNumber")
  var serialNumber: String? = null
    private set

  @c_2("Name")
  var name: String? = null

  @c_2("HasInputs")
  var hasInputs: Boolean = false
    private set

  @c_2(
      value = "LastCommunication",
      alternate = ["LastCommunicationDate"]
  )
  var lastCommunication: Date? = null
    private set

  @c_2("Machine")
  var machine: Machine? = null

  @c_2("Company")
  var company: Company2? = null
    private set

  @c_2("IsLowBattery")
  var isLowBattery: Boolean = false

  @c_2("ReplacementOrderDate")
  var replacementOrderDate: Date? = null
  @c_2("IsReplacement")
  var isReplacement: Boolean = false

  @c_2("BatteryLevel")
  var batteryLevel: Int? = null

  @c_2("BtRfid")
  var btRfid: DeviceStatusReport? = null
    private set

  @c_2("OperationalStatus")
  var operationalStatus: DeviceState? = null
    private set

  @c_2("DistanceType")
  var distanceType: OdometerSource2? = null
    private set

  @c_2("IsVirtual")
  var isVirtual: Boolean = false
    private set

  /**
   * This is the only property without a c_2 key, and it starts false.
   */
  var isIdentified: Boolean = false

  @c_2("DeviceId")
  var deviceId: Int = -1

  /**
   * Nullable despite the unknown default, so callers must check for both null and unknown.
   */
  @c_2("Type")
  var type: DeviceModel? = DeviceModel.unknown

  @c_2("ComUnitState")
  var comUnitState = DeviceStatus.unspecified
    private set

  companion object
}
