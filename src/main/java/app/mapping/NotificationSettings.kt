/*
 * Maps notification channels to translated settings labels; SMS and unspecified both get an empty
 * string, so the label alone can't separate them.
 */
package app.mapping

import app.fleet2.NotificationChannel2
import app.i18n.normalize

fun NotificationChannel2.getNotificationLabel(): String =
    when (this) {
        NotificationChannel2.unspecified,
        NotificationChannel2.sms -> ""
        NotificationChannel2.email -> normalize("notification_settings_email_notifications")
        NotificationChannel2.push -> normalize("notification_settings_push_notifications")
    }
