package driveridbeacons

import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.other.driveridbeaconslist.DriverIdBeaconsListFragment
import app.i18n.replaceFragment

class DriverIdBeaconsNavigator {
    companion object {
        /**
         * Always replaces the given fragment with a new DriverIdBeaconsListFragment instance.
         */
        fun navigateTo(fragment: Fragment) {
            fragment.replaceFragment(DriverIdBeaconsListFragment())
        }
    }
}
