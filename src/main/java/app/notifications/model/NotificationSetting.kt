/*
 * Gson model of one alert type's on/off setting; active stays null when unset and can be changed
 * publicly.
 */
package app.notifications.model

import app.fleet2.AlertType
import com.google.gson.annotations.SerializedName

class NotificationSetting {
    @SerializedName("NotificationName")
    var notificationName: AlertType? = null
        private set
    @SerializedName("IsActive")
    var active: Boolean? = null
}
