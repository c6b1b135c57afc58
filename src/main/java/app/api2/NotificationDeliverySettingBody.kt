package app.api2

import ww.c_2

/**
 * These annotation strings start with an upper-case letter, unlike the other bodies in this
 * package.
 */
data class NotificationDeliverySettingBody(
    @c_2("NotificationType")
    val notificationType: Int,
    @c_2("IsActive")
    val IsActive: Boolean
)
