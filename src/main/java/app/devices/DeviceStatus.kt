/*
 * Integer codes for device states, compared against tab indices.
 */
package app.devices

enum class DeviceStatus(val value: Int) {
    waiting(0), installed(1), replacePending(2)
}
