/*
 * Three-state account status enum whose Gson serialized names are its numeric values.
 */
package app.settings2

import com.google.gson.annotations.SerializedName

enum class AccountState(val value: Int) {
    @SerializedName("0") disabled(0),
    @SerializedName("1") active(1),
    @SerializedName("2") inactive(2)
}
