/*
 * Extension helpers that turn a TelvoRo record into values for device screens: configuration
 * checks, a Device snapshot, battery text, beacon numbers parsed from hex, and a one-line
 * identifier text. Each reads only the receiver's fields, so they can be called in any order.
 */
package app.mapping

import app.device.Device
import app.fleet2.ConfigurationState
import app.fleet2.DeviceModel
import app.fleet2.TagType
import app.i18n.normalize
import app.machines3.BatteryLevelResources
import app.tool.TelvoRo
import java.util.Locale

/**
 * A pending replacement still counts as configured, so a tag awaiting replacement passes this
 * check.
 */
fun TelvoRo.isConfigured(): Boolean = status == ConfigurationState.configured || status == ConfigurationState.replacementPending

fun TelvoRo.isNotConfigured(): Boolean = status == ConfigurationState.notConfigured

fun TelvoRo.isActive(): Boolean = lowBattery

fun TelvoRo.toDeviceSnapshot(): Device =
    Device().also { device ->
        device.deviceId = telvoRoId
        device.type = TelvoRo.defaultDeviceModel()
        device.isLowBattery = lowBattery
        device.batteryLevel = batteryLevel
        device.replacementOrderDate = replacementOrderDate
        device.isReplacement = replacement
    }

fun TelvoRo.batteryValue(): Int? = BatteryLevelResources.iconFor(batteryLevel)

fun TelvoRo.signalValue(): Int? = BatteryLevelResources.mapIconFor(batteryLevel)

fun TelvoRo.batteryText(): String? = batteryLevel?.let { "$it%" }

/**
 * Parses majorId as hex, so "A1" gives 161; null or empty gives null, non-hex text throws
 * NumberFormatException, and values above Int range wrap, e.g. "FFFFFFFF" gives -1.
 */
fun TelvoRo.majorValue(): Int? =
    beacon?.majorId
        ?.takeIf { it.isNotEmpty() }
        ?.toLong(16)
        ?.toInt()

/**
 * Same hex parsing and edge cases as majorValue, applied to minorId.
 */
fun TelvoRo.minorValue(): Int? =
    beacon?.minorId
        ?.takeIf { it.isNotEmpty() }
        ?.toLong(16)
        ?.toInt()

fun TelvoRo.DEFAULT.defaultDeviceModel(): DeviceModel = DeviceModel.tq399

fun TelvoRo.statusMessage(): String =
    if (replacementOrderDate != null) {
        normalize("device_low_battery_device_ordered")
    } else {
        normalize("device_low_battery_how_to_fix")
    }

fun TelvoRo.majorHexText(): String = beacon?.majorId?.uppercase(Locale.getDefault()).orEmpty()

fun TelvoRo.minorHexText(): String = beacon?.minorId?.uppercase(Locale.getDefault()).orEmpty()

/**
 * A beacon with majorId "a1" and no minorId gives the major label, ": A1; ", the minor label and
 * ": -"; a label without a serial number shows "-", and any other tag type gives null.
 */
fun TelvoRo.beaconOrSerialText(): String? =
    when (type) {
        TagType.beacon ->
            "${normalize("major")}: ${majorHexText().ifEmpty { "-" }}; " +
                "${normalize("minor")}: ${minorHexText().ifEmpty { "-" }}"
        TagType.label ->
            "${normalize("serial_number_short")}: ${label?.serialNumber ?: "-"}"
        else -> null
    }
