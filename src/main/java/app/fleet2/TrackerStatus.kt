/*
 * Tracker states with codes -1 to 5, from unspecified through installation verified; Gson maps
 * each by the code as text.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class TrackerStatus(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    notAvailable(0),

    @SerializedName("1")
    notInstalled(1),

    @SerializedName("2")
    notFound(2),

    @SerializedName("3")
    notValidCode(3),

    @SerializedName("4")
    awaitingCommunication(4),

    @SerializedName("5")
    installationVerified(5)
}
