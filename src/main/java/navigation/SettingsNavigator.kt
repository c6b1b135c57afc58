/*
 * Replaces the given fragment's content with a new MyTripsSettingsListFragment, callable through
 * the companion object without an instance.
 */
package navigation

import androidx.fragment.app.Fragment
import app.i18n.replaceFragment
import com.tortevio.unified.mvvm.settings.mytripssettings.mytripssettingslist.MyTripsSettingsListFragment

class SettingsNavigator {
    companion object {
        fun openSettings(fromFragment: Fragment) {
            fromFragment.replaceFragment(MyTripsSettingsListFragment())
        }
    }
}
