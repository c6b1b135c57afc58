package draradex

import com.tortevio.unified.mvvm.driverlightmodule.unavailablemachineslist.GarmeTiaDraraDexListFragment

/**
 * Supplies dependencies to the unavailable machines list fragment passed to inject.
 */
interface MachinesListInjector {
    fun inject(fragment: GarmeTiaDraraDexListFragment)
}
