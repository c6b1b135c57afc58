package app.notifications.model

import app.fleet2.AlertType
import ww.c_2

class NotificationSetting {
    @c_2("NotificationName")
    var notificationName: AlertType? = null
        private set
    /**
     * Nullable, so null stays distinct from an explicit false.
     */
    @c_2("IsActive")
    var active: Boolean? = null
}
