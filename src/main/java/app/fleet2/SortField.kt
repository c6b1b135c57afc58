/*
 * Task sort keys; values 0 to 7 follow declaration order, so each ordinal equals its value.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class SortField(val value: Int){
    @SerializedName("0")
    project(0),
    @SerializedName("1")
    dueDate(1),
    @SerializedName("2")
    createdDate(2),
    @SerializedName("3")
    modifiedDate(3),
    @SerializedName("4")
    plannedDate(4),
    @SerializedName("5")
    completedDate(5),
    @SerializedName("6")
    priority(6),
    @SerializedName("7")
    machine(7)
}
