package app.device

import app.fleet2.VehicleProperty

import ww.c_2

class DeviceSetting {

  /**
   * Null here is distinct from false, so test isRequired == true.
   */
  @c_2("IsRequired")
  var isRequired: Boolean? = null
    private set

  @c_2("Type")
  var type: VehicleProperty? = VehicleProperty.unspecified
}
