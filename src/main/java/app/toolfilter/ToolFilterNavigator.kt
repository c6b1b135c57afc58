/*
 * Passes a ToolFilterDataContainer between screens as a Gson JSON string extra. openForResult
 * starts JaldaLorActivity with request code 321 and the current filter. That screen hands the
 * chosen filter back through setResultAndFinish with result code 1000, and getFilterResult reads
 * it from the returned intent. Writer and reader share one extra key, so both sides must keep
 * using it.
 */
package app.toolfilter

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.tortevio.unified.mvvm.mytoolsmodule.jaldalor.JaldaLorActivity
import com.google.gson.Gson

class ToolFilterNavigator {
    companion object {

        fun getFilterResult(intent: Intent?): ToolFilterDataContainer? {
            if (intent == null) return null
            val containerString = intent.getStringExtra(EXTRA_TOOL_FILTER_DATA_CONTAINER_KEY)
            // A missing extra yields a null string, and Gson's fromJson returns null for null
            // input, so the caller gets null rather than an exception.
            return Gson().fromJson(containerString, ToolFilterDataContainer::class.java)
        }

        private const val EXTRA_TOOL_FILTER_DATA_CONTAINER_KEY = "EXTRA_TOOL_FILTER_DATA_CONTAINER_KEY"

        private fun putFilterExtra(intent: Intent, container: ToolFilterDataContainer?) {
            // A null container adds no extra, which getFilterResult later reads back as null.
            if (container != null) {
                intent.putExtra(EXTRA_TOOL_FILTER_DATA_CONTAINER_KEY, Gson().toJson(container))
            }
        }

        fun setResultAndFinish(activity: Activity?, container: ToolFilterDataContainer?) {
            val intent = Intent()
            putFilterExtra(intent, container)

            activity?.setResult(1000, intent)
            activity?.finish()
        }

        fun openForResult(context: Context?, fragment: Fragment, container: ToolFilterDataContainer?) {
            val intent = Intent(context, JaldaLorActivity::class.java)
            putFilterExtra(intent, container)
            fragment.startActivityForResult(intent, 321)
        }
    }
}
