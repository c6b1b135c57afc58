/*
 * Marks usage as private (0) or work (1), with -1 as unspecified.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class UsageType(val value: Int) {
    @SerializedName("-1") unspecified(-1),
    @SerializedName("0") privateType(0),
    @SerializedName("1") workType(1),
}
