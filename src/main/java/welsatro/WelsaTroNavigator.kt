package welsatro

import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.other.welsatro.WelsaTroFragment
import app.i18n.replaceFragment

class WelsaTroNavigator {
    companion object {
        /**
         * Always replaces the given fragment with a new WelsaTroFragment instance.
         */
        fun navigateTo(fragment: Fragment) {
            fragment.replaceFragment(WelsaTroFragment())
        }
    }
}
