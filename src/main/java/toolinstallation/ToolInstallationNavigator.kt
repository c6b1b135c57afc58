/*
 * Starts and ends the tool installation screen flow and reads and writes the Intent extras it
 * uses. A TelvoRo travels as a Gson JSON string under one key, and a back-button flag travels as a
 * boolean under another; the put and get helpers must agree on these keys. startToolInstallation
 * launches the overview activity for a result from a fragment, and finishToolInstallation returns
 * result code 10 with an empty intent.
 */
package toolinstallation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.tool.TelvoRo
import com.tortevio.unified.mvvm.toolsinstallationmodule.toolunitsoverview.IxtaRaOverviewActivity
import com.google.gson.Gson

class ToolInstallationNavigator {
    companion object {
        private const val EXTRA_TOOL_INSTALLATION_TOOL_UNIT_KEY = "EXTRA_TOOL_INSTALLATION_TOOL_UNIT_KEY"
        private const val EXTRA_TOOL_INSTALLATION__SHOULD_SHOW_BACK_BUTTON_KEY = "EXTRA_TOOL_INSTALLATION__SHOULD_SHOW_BACK_BUTTON_KEY"

        private fun putShowBackButtonExtra(destination: Intent, showBackButton: Boolean?) {
            // A null flag writes no extra, so readers fall back to false.
            if (showBackButton == null) {
                return
            }

            destination.putExtra(EXTRA_TOOL_INSTALLATION__SHOULD_SHOW_BACK_BUTTON_KEY, showBackButton)
        }

        fun getShouldShowBackButton(source: Intent?): Boolean {
            return source?.getBooleanExtra(EXTRA_TOOL_INSTALLATION__SHOULD_SHOW_BACK_BUTTON_KEY, false) ?: false
        }

        fun putTelvoRo(destination: Intent, telvoRo: TelvoRo?) {
            if (telvoRo != null) {
                destination.putExtra(
                        EXTRA_TOOL_INSTALLATION_TOOL_UNIT_KEY,
                        Gson().toJson(telvoRo)
                )
            }
        }

        fun getTelvoRo(source: Intent?): TelvoRo? {
            // A missing intent or extra gives a null string, for which Gson returns null.
            return Gson().fromJson(
                    source?.getStringExtra(EXTRA_TOOL_INSTALLATION_TOOL_UNIT_KEY),
                    TelvoRo::class.java
            )
        }

        fun startToolInstallation(context: Context, fromFragment: Fragment, telvoRo: TelvoRo?) {
            val intent = Intent(
                    context,
                    IxtaRaOverviewActivity::class.java
            )

            putShowBackButtonExtra(intent, true)
            putTelvoRo(intent, telvoRo)

            // The result comes back to fromFragment's onActivityResult with request code 9015.
            fromFragment.startActivityForResult(
                    intent,
                    9015)
        }

        fun finishToolInstallation(activity: Activity) {
            val resultIntent = Intent()

            activity.setResult(10, resultIntent)
            activity.finish()
        }
    }
}
