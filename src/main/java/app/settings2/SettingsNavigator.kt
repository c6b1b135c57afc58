/*
 * Opens the settings screen from a fragment by building an explicit intent for SettingsActivity
 * and starting it through the fragment's host activity.
 */
package app.settings2

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.settings.settings.SettingsActivity

class SettingsNavigator {
    companion object {
        fun openSettings(context: Context, fromFragment: Fragment) {
            val intent = Intent(context, SettingsActivity::class.java)
            // A fragment with no host activity yields null here, so nothing starts; the context is
            // only used to build the intent.
            fromFragment.activity?.startActivity(intent)
        }
    }
}
