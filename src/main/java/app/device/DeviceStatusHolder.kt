/*
 * Wraps the registration result read from the Status key; it stays null when the key is absent.
 */
package app.device

import app.fleet2.DeviceRegistrationResult

import com.google.gson.annotations.SerializedName

class DeviceStatusHolder {

  @SerializedName("Status")
  var status: DeviceRegistrationResult? = null
    private set
}
