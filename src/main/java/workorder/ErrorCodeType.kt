/*
 * Gson reads JSON "0" and "1" as these codes; value holds the same number.
 */
package workorder

import com.google.gson.annotations.SerializedName

enum class ErrorCodeType(val value: Int) {
    @SerializedName("0")
    faultCode(value = 0),
    @SerializedName("1")
    functionGroup(value = 1);
}
