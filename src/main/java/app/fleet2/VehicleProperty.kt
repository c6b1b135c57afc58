/*
 * Vehicle property identifiers -1 to 9. Gson carries each as the numeric string equal to its Int
 * value.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

 enum class VehicleProperty(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    registrationNumber(0),

    @SerializedName("1")
    odometer(1),

    @SerializedName("2")
    engineHours(2),

    @SerializedName("3")
    productionHours(3),

    @SerializedName("4")
    fuelType(4),

    @SerializedName("5")
    vehicleName(5),

    @SerializedName("6")
    manufacturer(6),

    @SerializedName("7")
    model(7),

    @SerializedName("8")
    productionYear(8),

    @SerializedName("9")
    serialNumber(9);

    companion object {
        /**
         * Scans all entries for one whose value equals the argument and returns the first match.
         * For example, VehicleProperty fromValue 2 gives engineHours, while any value outside -1
         * to 9 gives null.
         */
        infix fun fromValue(value: Int): VehicleProperty? = values().find { it.value == value }
    }
}
