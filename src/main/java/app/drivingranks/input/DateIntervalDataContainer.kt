/*
 * Start and end dates that Gson maps under the StartLocalDate and EndLocalDate keys.
 */
package app.drivingranks.input

import com.google.gson.annotations.SerializedName
import java.util.Date

data class DateIntervalDataContainer(
    @SerializedName("StartLocalDate")
    var startLocalDate: Date,
    @SerializedName("EndLocalDate")
    var endLocalDate: Date
)
