/*
 * Declares the injection entry point that supplies dependencies to the unavailable machines list
 * fragment.
 */
package unavailablemachines

import com.tortevio.unified.mvvm.driverlightmodule.unavailablemachineslist.DriverLightUnavailableMachinesListFragment

interface MachinesListInjector {
    fun inject(fragment: DriverLightUnavailableMachinesListFragment)
}
