/*
 * Input codes 0 to 3, with 0 meaning unknown, carried by Gson as matching numeric strings.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

 enum class InputSource(val value: Int) {
    @SerializedName("0")
    unknown(0),

    @SerializedName("1")
    input1(1),

    @SerializedName("2")
    input2(2),

    @SerializedName("3")
    input3(3)
}
