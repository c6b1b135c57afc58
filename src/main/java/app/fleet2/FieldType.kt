/*
 * Field data types keyed by integer codes from -1 to 9; Gson maps each constant by its
 * SerializedName, the same code as text, while value holds it as an Int for Kotlin code.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class FieldType(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    int32(0),

    @SerializedName("1")
    text(1),

    @SerializedName("2")
    date(2),

    @SerializedName("3")
    time(3),

    @SerializedName("4")
    dateTime(4),

    @SerializedName("5")
    boolean(5),

    @SerializedName("6")
    multiselectString(6),

    @SerializedName("7")
    double(7),

    @SerializedName("8")
    doubleD1(8),

    @SerializedName("9")
    doubleD2(9)
}
