/*
 * Filter comparison operators, each keeping its text both in value and in its SerializedName, so
 * Gson and Kotlin code see the same string.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class FilterOperator(val value: String) {
    @SerializedName("Composite")
    composite("Composite"),

    @SerializedName("EqualTo")
    equal("EqualTo"),

    @SerializedName("Contains")
    contain("Contains"),

    @SerializedName("Include")
    include("Include"),

    @SerializedName("GreaterThanOrEqualTo")
    greaterThanOrEqualTo("GreaterThanOrEqualTo");
}
