/*
 * Moves scan tool data between screens as Gson JSON strings. startScanTool opens the scan activity
 * for a result, finishWithScanResult sends back a ToolDetailsOutputDataContainer through
 * putScanResult, and the caller reads it with getScanResult. The tool filter pair stores a
 * ToolFilterDataContainer in a fragment's argument Bundle in the same way. Each put and get pair
 * must use the same key constant.
 */
package tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.toolfilter.ToolFilterDataContainer
import com.tortevio.unified.mvvm.mytoolsmodule.scantool.ScanToolActivity
import com.google.gson.Gson

class ScanToolNavigator {
    companion object {
        //region Scan Tool
        internal const val EXTRA_SCAN_TOOL_DETAILS_OUTPUT_DATA_CONTAINER_KEY = "EXTRA_SCAN_TOOL_DETAILS_OUTPUT_DATA_CONTAINER_KEY"

        fun putScanResult(data: Intent, toolDetailsOutput: ToolDetailsOutputDataContainer?) {
            toolDetailsOutput?.let {
                data.putExtra(EXTRA_SCAN_TOOL_DETAILS_OUTPUT_DATA_CONTAINER_KEY, Gson().toJson(it))
            }
        }

        fun getScanResult(intent: Intent?): ToolDetailsOutputDataContainer? {
            return intent?.let {
                // A missing extra or a null output gives null, because getStringExtra returns null
                // and Gson maps a null string to null.
                Gson().fromJson(it.getStringExtra(EXTRA_SCAN_TOOL_DETAILS_OUTPUT_DATA_CONTAINER_KEY),
                        ToolDetailsOutputDataContainer::class.java)
            }
        }

        fun startScanTool(context: Context, fragment: Fragment) {
            // The result reaches the fragment's onActivityResult with request code 10001.
            fragment.startActivityForResult(Intent(context, ScanToolActivity::class.java), 10001)
        }
        //endregion

        //region Tool Filter
        internal const val EXTRA_TOOL_FILTER_DATA_CONTAINER_KEY = "TOOLS_TOOL_FILTER_DATA_CONTAINER_KEY"

        fun putJaldaLorArguments(fragment: Fragment, jaldaLorDataContainer: ToolFilterDataContainer?) {
            var arguments: Bundle? = fragment.arguments
            if (arguments == null) {
                arguments = Bundle()
            }

            // Argument keys already stored stay in place, and a null container is stored as the
            // JSON text null.
            arguments.putString(EXTRA_TOOL_FILTER_DATA_CONTAINER_KEY, Gson().toJson(jaldaLorDataContainer))
            fragment.arguments = arguments
        }

        fun getJaldaLorData(arguments: Bundle?): ToolFilterDataContainer? {
            return arguments?.let {
                Gson().fromJson(it.getString(EXTRA_TOOL_FILTER_DATA_CONTAINER_KEY), ToolFilterDataContainer::class.java)
            }
        }
        //endregion

        fun finishWithScanResult(activity: Activity, toolDetailsOutput: ToolDetailsOutputDataContainer?) {
            val scanResultIntent = Intent()
            putScanResult(scanResultIntent, toolDetailsOutput)

            activity.setResult(Activity.RESULT_OK, scanResultIntent)
            activity.finish()
        }
    }
}
