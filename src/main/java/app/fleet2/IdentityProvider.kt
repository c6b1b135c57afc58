/*
 * Identity providers mapped to the numeric codes used in JSON, with -1 meaning unspecified.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class IdentityProvider(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    infobric(0),

    @SerializedName("1")
    autoSense(1),

    @SerializedName("2")
    microsoft(2),

    @SerializedName("3")
    okta(3),

    @SerializedName("4")
    ping(4),

    @SerializedName("5")
    bankId(5),

    @SerializedName("6")
    myId(6),

    @SerializedName("7")
    abraxas(7),

    @SerializedName("8")
    curity(8);

    companion object {
        /**
         * Uses first rather than firstOrNull, so an unmatched value such as 9 throws
         * NoSuchElementException instead of returning null.
         */
        fun fromValue(value: Int): IdentityProvider {
            return IdentityProvider.values().first{ it.value == value }
        }
    }
}
