/*
 * Carries the driving ranks screen's launch input as Gson JSON, that is the behaviour type and the
 * start and end dates, under the serialized names.
 */
package app.drivingranks.input

import app.fleet2.BehaviourType
import com.google.gson.annotations.SerializedName
import java.util.Date

data class DrivingRanksInputDataContainer(
    @SerializedName("BehaviorType")
    var behaviorType: BehaviourType?,
    @SerializedName("StartLocalDate")
    var startLocalDate: Date,
    @SerializedName("EndLocalDate")
    var endLocalDate: Date
)
