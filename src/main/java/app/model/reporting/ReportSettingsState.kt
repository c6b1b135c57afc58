/*
 * Pairs optional AutoReportSettings with a ReportPermission that starts as unspecified and, unlike
 * autoReportSettings, can be reassigned from outside.
 */
package app.model.reporting

import app.fleet2.ReportPermission
import com.google.gson.annotations.SerializedName

class ReportSettingsState {
    @SerializedName("AutoReportSettings")
    var autoReportSettings: AutoReportSettings? = null
        private set

    @SerializedName("ReportState")
    var reportState: ReportPermission? = ReportPermission.unspecified
}
