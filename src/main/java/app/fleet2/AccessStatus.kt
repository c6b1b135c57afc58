/*
 * Maps the integer access codes -1 to 4 from JSON onto constants through Gson annotations, with
 * value holding the same number for each constant.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class AccessStatus(val value: Int) {
    @SerializedName("-1") unspecified(-1),
    @SerializedName("0") forbidden(0),
    @SerializedName("1") allowed(1),
    @SerializedName("2") allowedWithCommunicationWarning(2),
    @SerializedName("3") forbiddenAtApprovedPeriod(3),
    @SerializedName("4") forbiddenBeforePreviousCalibration(4),
}
