/*
 * Static helpers that swap the calling fragment's content for the account settings list or the
 * user languages list via replaceFragment.
 */
package app.settings

import androidx.fragment.app.Fragment
import app.i18n.replaceFragment
import app.profile.Language
import com.tortevio.unified.mvvm.settings.accountsettings.accountsettingslist.AccountSettingsListFragment
import com.tortevio.unified.mvvm.settings.accountsettings.userlanguageslist.UserLanguagesListFragment

class AccountSettingsNavigator {

    companion object {

        /**
         * A new fragment instance is built on each call, so no screen state carries over.
         */
        fun navigateToAccountSettings(fromFragment: Fragment) {
            fromFragment.replaceFragment(AccountSettingsListFragment())
        }

        fun navigateToUserLanguages(fromFragment: Fragment, language: Language?) {
            fromFragment.replaceFragment(UserLanguagesListFragment())
        }
    }

}
