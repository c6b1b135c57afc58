/*
 * Kinds of cost, expense (0) or allowance (1), plus unspecified (-1).
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class CostType(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),
    @SerializedName("0")
    expense(0),
    @SerializedName("1")
    allowance(1);
}
