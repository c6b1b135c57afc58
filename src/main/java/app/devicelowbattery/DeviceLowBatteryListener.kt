/*
 * Lets the host act when the low-battery fragment asks to replace the device or close.
 */
package app.devicelowbattery

import com.tortevio.unified.mvvm.common.devicelowbattery.DeviceLowBatteryFragment

interface DeviceLowBatteryListener {
    fun onReplaceRequested(fragment: DeviceLowBatteryFragment)
    fun onDismissRequested(fragment: DeviceLowBatteryFragment)
}
