/*
 * Machine run states; note that unknown is 4 and distinct from unspecified (-1).
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class MachineRunState(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),
    @SerializedName("0")
    communicationWarning(0),
    @SerializedName("1")
    stopped(1),
    @SerializedName("2")
    running(2),
    @SerializedName("3")
    statusPrivate(3),
    @SerializedName("4")
    unknown(4);
}
