/*
 * Tab view choice, serialized by Gson as "1" or "2".
 */
package app.devicemessages

import com.google.gson.annotations.SerializedName

enum class TabDefaultView(val value: Int) {
    @SerializedName("1") scan(1),
    @SerializedName("2") list(2)
}
