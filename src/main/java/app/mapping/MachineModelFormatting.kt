/*
 * Gives each device model a fixed display name. Only the unknown case goes through normalize.
 * Because this when has no else, adding a value to DeviceModel requires a new branch here, or the
 * expression is no longer exhaustive.
 */
package app.mapping

import app.fleet2.DeviceModel
import app.i18n.normalize

val DeviceModel.machineModelName: String
    get() = when (this) {
        DeviceModel.tq10 -> "TQ10"
        DeviceModel.tq10Bt -> "TQ10 BT"
        DeviceModel.tq10_Pro -> "TQ10-Pro"
        DeviceModel.tq10_ProBt -> "TQ10-ProBT"
        DeviceModel.tq11 -> "TQ11"
        DeviceModel.tq11_Bt -> "TQ11 BT"
        DeviceModel.tq11_Btrfid -> "TQ11-BTRFID"
        DeviceModel.tq11_Rfid -> "TQ11-RFID"
        DeviceModel.tq12 -> "TQ12"
        DeviceModel.tq12_Bt -> "TQ12-BT"
        DeviceModel.tq12V2 -> "TQ12V2"
        DeviceModel.tq277 -> "TQ277"
        DeviceModel.tq278 -> "TQ278"
        DeviceModel.tq377 -> "TQ377"
        DeviceModel.tq394 -> "TQ394"
        DeviceModel.tq399 -> "TQ399"
        DeviceModel.tq400 -> "TQ400"
        DeviceModel.tq42 -> "TQ42"
        DeviceModel.tq405 -> "TQ405"
        DeviceModel.tq404 -> "TQ404"
        DeviceModel.tq427 -> "TQ427"
        DeviceModel.tq424 -> "TQ424"
        DeviceModel.tq425 -> "TQ425"
        DeviceModel.tq426 -> "TQ426"
        DeviceModel.tq429 -> "TQ429"
        DeviceModel.tq371 -> "TQ371"
        DeviceModel.tq430 -> "TQ430"
        DeviceModel.tq431 -> "TQ431"
        DeviceModel.tq434 -> "TQ434"
        DeviceModel.tq436 -> "TQ436"
        DeviceModel.tq443 -> "TQ443"
        DeviceModel.tq444 -> "TQ444"
        DeviceModel.tq445 -> "TQ445"
        // The "TQ " prefix stays literal; only the word after it comes from normalize("unknown"),
        // so the result is "TQ " followed by whatever normalize returns.
        DeviceModel.unknown -> "TQ ${"unknown".normalize()}"
    }
