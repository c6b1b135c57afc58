/*
 * Declares fragment-based navigation actions for beacons and devices, plus back navigation; each
 * call takes the fragment it starts from.
 */
package app.navigation2

import androidx.fragment.app.Fragment
import app.device.Device
import app.model5.Beacon

interface AppNavigator {

    fun showBeacon(fragment: Fragment, type: Beacon)
    fun showDevice(fragment: Fragment, device: Device)
    fun navigateBack(fragment: Fragment)
    fun popBackStack(fragment: Fragment)
    fun showBeaconDetails(it: Fragment, type: Beacon)
}
