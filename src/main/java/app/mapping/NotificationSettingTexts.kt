/*
 * Gives each AlertType the localized label shown in notification settings. The when has no else
 * branch, so a new AlertType stops compilation until it gets a label here.
 */
package app.mapping

import app.fleet2.AlertType
import app.i18n.normalize

val AlertType.notificationSettingText: String
    get() = when (this) {
        // The unplug and plug alerts are labelled as power disconnected and power connected, not
        // by their enum names.
        AlertType.deviceUnplugged -> "notification_settings_power_disconnected".normalize()
        AlertType.devicePlugged -> "notification_settings_power_connected".normalize()
        AlertType.deviceCommunication -> "notification_settings_communication_error".normalize()
        AlertType.lowVehicleBattery -> "notification_settings_low_vehicle_battery".normalize()
        AlertType.lowDeviceBattery -> "notification_settings_low_device_battery".normalize()
        // Each of four temperature sensors has a high and a low alert, giving eight keys that
        // follow one naming pattern.
        AlertType.temperature1High -> "notification_settings_temperature1_high".normalize()
        AlertType.temperature1Low -> "notification_settings_temperature1_low".normalize()
        AlertType.temperature2High -> "notification_settings_temperature2_high".normalize()
        AlertType.temperature2Low -> "notification_settings_temperature2_low".normalize()
        AlertType.temperature3High -> "notification_settings_temperature3_high".normalize()
        AlertType.temperature3Low -> "notification_settings_temperature3_low".normalize()
        AlertType.temperature4High -> "notification_settings_temperature4_high".normalize()
        AlertType.temperature4Low -> "notification_settings_temperature4_low".normalize()
    }
