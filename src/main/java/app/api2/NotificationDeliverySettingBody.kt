package app.api2

import com.google.gson.annotations.SerializedName

/**
 * Gson data using the capitalized JSON keys NotificationType and IsActive, unlike the other bodies
 * here.
 */
data class NotificationDeliverySettingBody(
    @SerializedName("NotificationType")
    val notificationType: Int,
    @SerializedName("IsActive")
    val IsActive: Boolean
)
