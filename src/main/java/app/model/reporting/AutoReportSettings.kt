package app.model.reporting

import ww.c_2

/**
 * Setters are private; outside code can read these values but never assign them.
 */
class AutoReportSettings {
    @c_2("ReportDay")
    var reportDay: Int? = null
        private set

    @c_2("IsAttestRequired")
    var attestRequired: Boolean = false
        private set
}
