package app.device

import ww.c_2

/**
 * Every field is a nullable DeviceSetting that is read-only from outside, so callers must handle
 * any of them being null.
 */
class DeviceInfo {

  @c_2("RegistrationNumber")
  var registrationNumber: DeviceSetting? = null
    private set

  @c_2("Odometer")
  var odometer: DeviceSetting? = null
    private set

  @c_2("EngineHours")
  var engineHours: DeviceSetting? = null
    private set

  @c_2("ProductionHours")
  var productionHours: DeviceSetting? = null
    private set

  @c_2("VehicleName")
  var vehicleName: DeviceSetting? = null
    private set

  @c_2("Manufacturer")
  var manufacturer: DeviceSetting? = null
    private set

  @c_2("Model")
  var model: DeviceSetting? = null
    private set

  @c_2("ProductionYear")
  var productionYear: DeviceSetting? = null
    private set

  @c_2("SerialNumber")
  var serialNumber: DeviceSetting? = null
    private set

  @c_2("FuelType")
  var fuelType: DeviceSetting? = null
    private set
}
