/*
 * Pairs a section title with the alert types shown in it.
 */
package app.notificationsettings

import app.fleet2.AlertType

data class NotificationSettingSection(
        val title: String,
        val notificationTypesList: List<AlertType>
)
