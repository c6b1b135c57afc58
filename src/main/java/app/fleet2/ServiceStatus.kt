/*
 * Tracks service progress as the codes -1 to 4, with ok at 0 and failed at 4.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class ServiceStatus(val value: Int) {
    @SerializedName("-1") unspecified(-1),
    @SerializedName("0") ok(0),
    @SerializedName("1") upcoming(1),
    @SerializedName("2") needReport(2),
    @SerializedName("3") done(3),
    @SerializedName("4") failed(4),
}
