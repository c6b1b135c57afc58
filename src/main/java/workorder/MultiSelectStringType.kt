/*
 * Gson maps JSON strings "0" and "1" to these types; value repeats the number.
 */
package workorder

import com.google.gson.annotations.SerializedName

enum class MultiSelectStringType(val value: Int) {
    @SerializedName("0")
    multiSelectString(value = 0),
    @SerializedName("1")
    multiSelectStringReg(value = 1);
}
