package app.device

import app.fleet2.DeviceRegistrationResult

import ww.c_2

class DeviceStatusHolder {

  /**
   * Nullable and settable only inside this class, so readers must handle null.
   */
  @c_2("Status")
  var status: DeviceRegistrationResult? = null
    private set
}
