/*
 * Passes machine filter data between screens as JSON strings in Intent extras. The calling
 * fragment runs startForResult with the input. The filter screen reads it with getInputFromIntent
 * and ends with setResultAndFinish. The caller then reads the result with getOutputFromIntent.
 * Each put and get pair uses the same extra key, so changing one key means changing its partner.
 */
package app.machinefilter

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.common.brinorel.BrinoRelActivity
import com.google.gson.Gson

class MachineFilterContract {
    companion object {

        /**
         * A null intent gives null. A missing extra also ends in null, because getStringExtra
         * returns null and Gson.fromJson returns null for a null string.
         */
        fun getInputFromIntent(intent: Intent?): MachineFilterInputDataContainer? {
            intent ?: return null
            return Gson().fromJson(
                    intent.getStringExtra("EXTRA_MACHINE_FILTER_INPUT_DATA_CONTAINER_KEY"),
                    MachineFilterInputDataContainer::class.java
            )
        }

        fun getOutputFromIntent(intent: Intent?): MachineFilterOutputDataContainer? {
            intent ?: return null
            return Gson().fromJson(intent.getStringExtra("EXTRA_MACHINE_FILTER_OUTPUT_DATA_CONTAINER_KEY"), MachineFilterOutputDataContainer::class.java)
        }

        /**
         * The fragment launches the activity, so the result comes back to that fragment's
         * onActivityResult under request code 321. A null input adds no extra.
         */
        fun startForResult(context: Context?, fragment: Fragment, input: MachineFilterInputDataContainer?) {
            val intent = Intent(context, BrinoRelActivity::class.java)
            putInputExtra(intent, input)
            // Request code of the machine filter screen
            fragment.startActivityForResult(intent, 321)
        }

        fun putInputExtra(data: Intent, input: MachineFilterInputDataContainer?) {
            input?.let {
                data.putExtra(
                        "EXTRA_MACHINE_FILTER_INPUT_DATA_CONTAINER_KEY",
                        Gson().toJson(it)
                )
            }
        }

        fun putOutputExtra(data: Intent, output: MachineFilterOutputDataContainer?) {
            output?.let {
                data.putExtra(
                        "EXTRA_MACHINE_FILTER_OUTPUT_DATA_CONTAINER_KEY",
                        Gson().toJson(it)
                )
            }
        }

        /**
         * The result code is 1000, not Activity.RESULT_OK, so the caller must check for 1000. A
         * null output still finishes with 1000 but carries no extra, so getOutputFromIntent
         * returns null. A null activity makes both calls do nothing.
         */
        fun setResultAndFinish(activity: Activity?, output: MachineFilterOutputDataContainer?) {
            val data = Intent()
            putOutputExtra(data, output)
            // Result code reported when a machine filter was selected
            activity?.setResult(1000, data)
            activity?.finish()
        }
    }
}
