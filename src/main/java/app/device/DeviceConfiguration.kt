package app.device

import app.api2.DeviceInputBody

import app.fleet2.InputSource

import ww.c_2

class DeviceConfiguration {

  @c_2("Configuration")
  var configuration: NamedId? = null

  @c_2("Key")
  var key: InputSource = InputSource.unknown

  companion object {
    /**
     * Returns null for a null list. An entry without a configuration maps to a null id.
     */
    fun toEntries(entries: List<DeviceConfiguration>?): List<DeviceInputBody>? {
      return entries?.map { entry ->
        DeviceInputBody(entry.key.value, entry.configuration?.id)
      }
    }
  }
}
