/*
 * Opens the report menu screen and carries its ReportMenuInputDataContainer to it as a JSON string
 * in the fragment's arguments, written by openBridaVo and read back with fromBundle.
 */
package reportmenu

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.i18n.replaceFragment
import com.tortevio.unified.mvvm.mycarmodule.reportmenu.ReportMenuFragment
import com.google.gson.Gson

class ReportMenuNavigation {

    companion object Navigator {

        /**
         * put argument into bundle
         */
        private fun putInputData(
            bundle: Bundle,
            inputDataContainer: ReportMenuInputDataContainer
        ) {
            // The key must match the one fromBundle reads.
            bundle.putString(
                "MACHINE_REPORT_SETTINGS_INPUT_DATA_CONTAINER_KEY", Gson().toJson(inputDataContainer)
            )
        }

        /**
         * get argument from bundle
         */
        fun fromBundle(bundle: Bundle?): ReportMenuInputDataContainer? {
            // A null bundle gives null; a bundle without the key also gives null, since Gson
            // returns null for a null JSON string.
            bundle ?: return null
            return Gson().fromJson(
                bundle.getString("MACHINE_REPORT_SETTINGS_INPUT_DATA_CONTAINER_KEY"),
                ReportMenuInputDataContainer::class.java
            )
        }

        /**
         * open the machine report settings screen
         */
        fun openBridaVo(fromFragment: Fragment, inputDataContainer: ReportMenuInputDataContainer) {
            val newFragment = ReportMenuFragment()
            val bundle = Bundle()
            putInputData(bundle, inputDataContainer)
            // Arguments are set before the fragment is swapped in, so the new fragment finds its
            // input once it is created.
            newFragment.arguments = bundle

            replaceFragment(fromFragment, newFragment)
        }
    }
}
