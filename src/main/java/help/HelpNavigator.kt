/*
 * Carries a MenuItem2 module between screens as an int extra under "EXTRA_MODULE_KEY". startHelp
 * writes that extra into an intent for HelpActivity and launches it from the given fragment.
 * getModuleFromIntent reads the extra back on the receiving side.
 */
package help

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.fleet2.MenuItem2
import com.tortevio.unified.mvvm.other.help.HelpActivity

class HelpNavigator {

    companion object {
        fun getModuleFromIntent(data: Intent?) : MenuItem2? {
            // A null intent yields null. An intent without the extra yields
            // MenuItem2.unspecified's value, which is then looked up.
            val highlightValue = data?.getIntExtra("EXTRA_MODULE_KEY", MenuItem2.unspecified.value)
            return highlightValue?.let { MenuItem2.fromValue(highlightValue) }
        }

        fun startHelp(context: Context, fragment: Fragment, parentModule: MenuItem2) {
            val intent = Intent(context, HelpActivity::class.java)
            putModuleExtra(intent, parentModule)
            fragment.startActivity(intent)
        }

        fun putModuleExtra(data: Intent, module: MenuItem2?) {
            // A null module writes nothing, so a later read falls back to unspecified.
            if (module != null) data.putExtra("EXTRA_MODULE_KEY", module.value)
        }
    }

}
