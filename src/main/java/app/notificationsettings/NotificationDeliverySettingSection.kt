/*
 * Pairs a section title with the delivery channels listed under it.
 */
package app.notificationsettings

import app.fleet2.NotificationChannel2

data class NotificationDeliverySettingSection(val title: String,
                                              val notificationDeliveryTypesList: List<NotificationChannel2>)
