/*
 * Gson model of one notification channel's on/off setting; active stays null when unset and can be
 * changed publicly.
 */
package app.notifications.model

import app.fleet2.NotificationChannel2
import com.google.gson.annotations.SerializedName

class NotificationTypeSetting {
    @SerializedName("NotificationType")
    var notificationType: NotificationChannel2? = null
        private set

    @SerializedName("IsActive")
    var active: Boolean? = null
}
