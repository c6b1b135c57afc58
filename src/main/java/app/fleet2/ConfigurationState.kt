/*
 * Configuration states keyed by integer codes from -1 to 2, which Gson reads and writes as the
 * SerializedName text.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class ConfigurationState(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    notConfigured(0),

    @SerializedName("1")
    configured(1),

    @SerializedName("2")
    replacementPending(2)
}
