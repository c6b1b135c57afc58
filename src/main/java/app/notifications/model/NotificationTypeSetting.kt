package app.notifications.model

import app.fleet2.NotificationChannel2
import ww.c_2

class NotificationTypeSetting {
    @c_2("NotificationType")
    var notificationType: NotificationChannel2? = null
        private set

    /**
     * Nullable, so null stays distinct from an explicit false.
     */
    @c_2("IsActive")
    var active: Boolean? = null
}
