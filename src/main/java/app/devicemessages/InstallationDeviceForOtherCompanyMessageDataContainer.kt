/*
 * Pairs a device code with the server configuration for that device.
 */
package app.devicemessages

import app.model4.ServerConfig

data class InstallationDeviceForOtherCompanyMessageDataContainer(
    val deviceCode: String,
    val deviceServer: ServerConfig
)
