/*
 * Pairs an input source key with a named configuration and turns a list of these into request
 * bodies.
 */
package app.device

import app.api2.DeviceInputBody

import app.fleet2.InputSource

import com.google.gson.annotations.SerializedName

class DeviceConfiguration {

  @SerializedName("Configuration")
  var configuration: NamedId? = null

  @SerializedName("Key")
  var key: InputSource = InputSource.unknown

  companion object {
    /**
     * A null list gives null, and an entry without a configuration gives a null id.
     */
    fun toEntries(entries: List<DeviceConfiguration>?): List<DeviceInputBody>? {
      return entries?.map { entry ->
        DeviceInputBody(entry.key.value, entry.configuration?.id)
      }
    }
  }
}
