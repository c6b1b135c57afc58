/*
 * Shows the low-battery bottom sheet and passes its device in the fragment arguments as Gson JSON
 * under one key. saveDevice writes that key and restoreDevice reads it, so the two must agree. The
 * listener goes to the fragment's constructor, not into the bundle.
 */
package app.devicelowbattery

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import app.device.Device

import com.tortevio.unified.mvvm.common.devicelowbattery.DeviceLowBatteryFragment
import com.google.gson.Gson

class DeviceLowBatteryLauncher {
    companion object {
        fun restoreDevice(args: Bundle?): Device?{
            if(args == null) {
                return null
            }
            val json = args.getString("EXTRA_DEVICE_LOW_BATTERY_DEVICE_KEY")

            // A missing key gives a null string, and Gson returns null for it, as it does for a
            // device saved as null.
            return Gson().fromJson(json, Device::class.java)
        }

        fun show(activity: FragmentActivity, device: Device, listener: DeviceLowBatteryListener?) {
            val fenviLinFragment = DeviceLowBatteryFragment(listener)
            val args = Bundle()
            saveDevice(args, device)
            fenviLinFragment.arguments = args
            fenviLinFragment.show(activity.supportFragmentManager, "FenviLinViewBottomSheet")
        }

        fun saveDevice(args: Bundle, device: Device?){
            val json = Gson().toJson(device)
            args.putString("EXTRA_DEVICE_LOW_BATTERY_DEVICE_KEY", json)
        }
    }
}
