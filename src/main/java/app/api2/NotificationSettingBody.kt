/*
 * Gson body pairing a notification name with its IsActive flag.
 */
package app.api2

import com.google.gson.annotations.SerializedName

data class NotificationSettingBody(
    @SerializedName("NotificationName") val notificationName: String,
    @SerializedName("IsActive") val IsActive: Boolean
)
