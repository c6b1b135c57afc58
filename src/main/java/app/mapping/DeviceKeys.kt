package app.mapping

import app.device.Device

// The same two readings stand in foundation-data's InstallationDevice.kt, still pending: this file
// goes when that one comes in.

/** The device's model name as analytics reports it, or null without a type. */
fun Device.getDeviceTypeKey(): String? = this.type?.machineModelName

/** A Bluetooth RFID peripheral with a MAC address that reports a low battery. */
fun Device.isSensorInputEnabled(): Boolean =
    this.btRfid?.macAddress?.trim()?.isNotEmpty() == true && btRfid?.isLowBattery == true
