/*
 * Notification kinds, announcements and machine events, keyed by codes 0 and 1.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class NotificationType(val value: Int) {
    @SerializedName("0")
    announcement(0),

    @SerializedName("1")
    machineEvent(1)
}
