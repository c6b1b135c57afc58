/*
 * Starts the accident report screen and carries its input through the Intent as one Gson JSON
 * string under a single extra key. getInputData reads that string back on the receiving side, so
 * the write in putInputData and the read must keep the same key.
 */
package accident.report

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.common.accident.reportaccident.ReportAccidentActivity
import com.google.gson.Gson

class ReportAccidentNavigation {

    companion object {

        fun openReportAccident(
            context: Context,
            fragment: Fragment,
            reportAccidentInputDataContainer: ReportAccidentInputDataContainer
        ) {
            // putInputData runs inside apply, so the extra is already set when the fragment starts
            // the activity.
            val intent = Intent(context, ReportAccidentActivity::class.java).apply {
                putInputData(this, reportAccidentInputDataContainer)
            }
            fragment.startActivity(intent)
        }

        fun finishScreen(activity: Activity) {
            activity.finish()
        }

        /**
         * With a null intent or no extra the string is null and Gson.fromJson returns null, so
         * callers must handle a null container.
         */
        fun getInputData(intent: Intent?): ReportAccidentInputDataContainer? =
            intent?.getStringExtra("EXTRA_REPORT_INCIDENT_MACHINE_DATA_CONTAINER_KEY")
                .let { Gson().fromJson(it, ReportAccidentInputDataContainer::class.java) }

        /**
         * A null container is written as the JSON text null, which reads back as null.
         */
        private fun putInputData(intent: Intent, data: ReportAccidentInputDataContainer?) {
            intent.putExtra("EXTRA_REPORT_INCIDENT_MACHINE_DATA_CONTAINER_KEY", Gson().toJson(data))
        }
    }
}
