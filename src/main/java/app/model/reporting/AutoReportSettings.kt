/*
 * Auto-report settings filled by Gson and read-only from outside; a missing IsAttestRequired key
 * leaves attestRequired false.
 */
package app.model.reporting

import com.google.gson.annotations.SerializedName

class AutoReportSettings {
    @SerializedName("ReportDay")
    var reportDay: Int? = null
        private set

    @SerializedName("IsAttestRequired")
    var attestRequired: Boolean = false
        private set
}
