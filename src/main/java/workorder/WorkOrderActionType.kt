/*
 * Work-order action kinds; Gson writes each as its quoted code, such as "1".
 */
package workorder

import com.google.gson.annotations.SerializedName

enum class WorkOrderActionType(val value: Int) {
    @SerializedName("0") view(0),
    @SerializedName("1") add(1),
    @SerializedName("2") edit(2)
}
