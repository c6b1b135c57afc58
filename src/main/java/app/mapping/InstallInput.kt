/*
 * Turns a device configuration into a numbered input label and tests whether its configuration id
 * is usable.
 */
package app.mapping

import app.device.DeviceConfiguration
import app.fleet2.InputSource
import app.i18n.normalize

fun DeviceConfiguration.getInputLabel(): String = when (key) {
    InputSource.unknown -> ""
    InputSource.input1 -> normalize("install_device_input_representation") + " 1"
    InputSource.input2 -> normalize("install_device_input_representation") + " 2"
    InputSource.input3 -> normalize("install_device_input_representation") + " 3"
}

/**
 * False for a null configuration, which falls back to 0, and for ids 0 or 255.
 */
fun DeviceConfiguration.hasValidInput(): Boolean =
    (configuration?.id ?: 0) != 0 && (configuration?.id ?: 255) != 255
