package alnotec

import com.google.gson.annotations.SerializedName

/** Reply of Alnotec.asmx/ReportPeriodData and ReportData: whether the month's report went through. */
data class ReportPeriodDataResponse(
    @SerializedName("IsSuccessful")
    val isSuccessful: Boolean? = null,
)
