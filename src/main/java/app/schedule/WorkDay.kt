/*
 * Gson-mapped work-day entry; every field is nullable and stays null when its JSON key is absent.
 */
package app.schedule

import java.util.Date
import com.google.gson.annotations.SerializedName

class WorkDay {
    @SerializedName("Day")
    var day: Int? = null
    @SerializedName("Start")
    var start: Date? = null
    @SerializedName("End")
    var end: Date? = null
    @SerializedName("Active")
    var active: Boolean? = null
}
