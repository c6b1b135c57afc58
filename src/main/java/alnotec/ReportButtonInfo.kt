package alnotec

import com.google.gson.annotations.SerializedName

/** Reply of Alnotec.asmx/GetAlnoTecReportButtonInfo: the report button's message and status of a month. */
data class ReportButtonInfo(
    @SerializedName("Message")
    val message: String? = null,
    @SerializedName("Status")
    val status: String? = null,
)
