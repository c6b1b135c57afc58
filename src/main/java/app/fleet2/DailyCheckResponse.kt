/*
 * Adds a current DailyCheck to Machine's fields; Gson fills it, and callers can only read it.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

class DailyCheckResponse: Machine() {
     @SerializedName("CurrentDailyCheck")
     var currentDailyCheck: DailyCheck? = null
        private set
}
