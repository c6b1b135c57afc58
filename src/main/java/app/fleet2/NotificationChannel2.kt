/*
 * Lists notification channels as the integer codes -1 to 2, which Gson matches through the
 * annotations.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class NotificationChannel2(val value: Int) {
    @SerializedName("-1") unspecified(-1),
    @SerializedName("0") email(0),
    @SerializedName("1") sms(1),
    @SerializedName("2") push(2),
}
