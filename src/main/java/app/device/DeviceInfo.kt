/*
 * Groups the vehicle details for a device, with one DeviceSetting per JSON key. Each DeviceSetting
 * says whether the value is required and what type it is. Every setter is private, so only Gson
 * fills these fields. A field stays null when its key is absent.
 */
package app.device

import com.google.gson.annotations.SerializedName

class DeviceInfo {

  @SerializedName("RegistrationNumber")
  var registrationNumber: DeviceSetting? = null
    private set

  @SerializedName("Odometer")
  var odometer: DeviceSetting? = null
    private set

  @SerializedName("EngineHours")
  var engineHours: DeviceSetting? = null
    private set

  @SerializedName("ProductionHours")
  var productionHours: DeviceSetting? = null
    private set

  @SerializedName("VehicleName")
  var vehicleName: DeviceSetting? = null
    private set

  @SerializedName("Manufacturer")
  var manufacturer: DeviceSetting? = null
    private set

  @SerializedName("Model")
  var model: DeviceSetting? = null
    private set

  @SerializedName("ProductionYear")
  var productionYear: DeviceSetting? = null
    private set

  @SerializedName("SerialNumber")
  var serialNumber: DeviceSetting? = null
    private set

  @SerializedName("FuelType")
  var fuelType: DeviceSetting? = null
    private set
}
