/*
 * Gson model for one activity; the name is read from either Name or ActivityName, and activityId
 * stays -1 when the JSON omits it.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

class Activity2 {
    @SerializedName(value = "Name", alternate = ["ActivityName"])
    var activityName: String? = null

    @SerializedName("Description")
    var description: String? = null

    @SerializedName("ActivityId")
    var activityId: Int = -1

}
