/*
 * Carries the back-button flag in an Intent extra, and opens and closes the modules list screen: a
 * fragment starts it for a result, and the activity finishes with a fixed result code.
 */
package app.modules

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.tortevio.unified.mvvm.other.moduleslist.ModulesListActivity

class ModulesListNavigator {

    companion object {
        private const val EXTRA_SHOULD_SHOW_BACK_BUTTON_KEY = "EXTRA_SHOULD_SHOW_BACK_BUTTON_KEY"
        /**
         * A null value writes no extra, so a later read falls back to true.
         */
        fun putShowBackButton(data: Intent, earliestPossibleBackButtonValue: Boolean?) {
            earliestPossibleBackButtonValue?.let {
                data.putExtra(EXTRA_SHOULD_SHOW_BACK_BUTTON_KEY, it)
            }
        }

        /**
         * Returns null only for a null intent; a missing extra reads as true.
         */
        fun getShowBackButton(intent: Intent?): Boolean? {
            return intent?.getBooleanExtra(EXTRA_SHOULD_SHOW_BACK_BUTTON_KEY, true)
        }

        fun launchForResult(context: Context, fragment: Fragment, earliestPossibleBackButtonValue: Boolean) {
            val intent = Intent(context, ModulesListActivity::class.java)
            putShowBackButton(intent, earliestPossibleBackButtonValue)
            // The fragment's onActivityResult receives 7005 as the request code for this launch.
            fragment.startActivityForResult(intent, 7005)
        }

        fun finishWithResult(activity: Activity) {
            // Returns an empty, non-null Intent with result code 10000 before finishing.
            activity.setResult(10000, Intent())
            activity.finish()
        }
    }
}
