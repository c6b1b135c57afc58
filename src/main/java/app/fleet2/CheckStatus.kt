/*
 * Check codes 0 to 3, carried by Gson as numeric strings. The empty companion lets extension
 * functions be called on CheckStatus itself.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

 enum class CheckStatus(val value: Int) {
    @SerializedName("0")
    machineNotStarted(0),

    @SerializedName("1")
    required(1),

    @SerializedName("2")
    success(2),

    @SerializedName("3")
    fail(3);

    companion object {}
}
