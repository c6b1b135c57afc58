/*
 * Trip journal screen input, sent as JSON: a control mode and an optional month date.
 */
package app.tripjournal

import app.machines3.ControlMode
import java.util.Date
import com.google.gson.annotations.SerializedName

data class TripJournalInputDataContainer(
    @SerializedName("SelsaTixMode")
    val selsaTixMode: ControlMode,
    @SerializedName("Date")
    val monthDate: Date?,
)
