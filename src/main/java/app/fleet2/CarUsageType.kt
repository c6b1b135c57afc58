/*
 * Car usage categories keyed by their numeric JSON values, where 0 means unknown.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class CarUsageType(val value: Int){
    @SerializedName("0")
    unknown(0),
    @SerializedName("1")
    privateType(1),
    @SerializedName("2")
    company(2),
    @SerializedName("3")
    benefit(3),
    @SerializedName("4")
    pool(4),
    @SerializedName("5")
    benefitCarWithProtectionOff(5),
    @SerializedName("6")
    benefitCarWithHighProtection(6);

    companion object {
        /**
         * Searches the declared constants by value and returns null when none matches, for example
         * for 7.
         */
        fun fromValue(integer: Int): CarUsageType? = values().firstOrNull { it.value == integer }
    }
}
