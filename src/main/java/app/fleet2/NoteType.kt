/*
 * Note categories mapped to numeric JSON codes, with a lookup that never yields null.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class NoteType(val value: Int){
    @SerializedName("-1")
    unspecified(-1),
    @SerializedName("0")
    workOrder(0),
    @SerializedName("1")
    expenses(1),
    @SerializedName("2")
    message(2),
    @SerializedName("3")
    maintenanceReport(3),
    @SerializedName("4")
    machineImage(4),
    @SerializedName("5")
    refueling(5),
    @SerializedName("6")
    machineAccident(6);

    companion object{
         /**
          * Both a null argument and an unmatched number such as 7 fall back to unspecified, so
          * callers always get a constant.
          */
         fun fromValue(integer: Int?): NoteType {
             if(integer == null)
                 return unspecified
             return values().firstOrNull { it.value == integer } ?: unspecified
         }
    }
}
