/*
 * Describes one vehicle detail: whether it is required (null if unstated) and its type
 * (unspecified by default).
 */
package app.device

import app.fleet2.VehicleProperty

import com.google.gson.annotations.SerializedName

class DeviceSetting {

  @SerializedName("IsRequired")
  var isRequired: Boolean? = null
    private set

  @SerializedName("Type")
  var type: VehicleProperty? = VehicleProperty.unspecified
}
