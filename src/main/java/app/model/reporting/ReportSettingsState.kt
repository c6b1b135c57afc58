package app.model.reporting

import app.fleet2.ReportPermission
import ww.c_2

class ReportSettingsState {
    @c_2("AutoReportSettings")
    var autoReportSettings: AutoReportSettings? = null
        private set

    @c_2("ReportState")
    var reportState: ReportPermission? = ReportPermission.unspecified
}
