/*
 * Sorts to-do items into categories by the codes -1 to 11, with unknown at -1 rather than 0.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class TodoType(val value: Int) {

    @SerializedName("-1") unknown(-1),
    @SerializedName("0") urgent(0),
    @SerializedName("1") missingInfo(1),
    /**
     * JSON carries only the code 2 for this constant, so the underscore in new_ never reaches the
     * wire.
     */
    @SerializedName("2") new_(2),
    @SerializedName("3") service(3),
    @SerializedName("4") inspection(4),
    @SerializedName("5") device(5),
    @SerializedName("6") calendar(6),
    @SerializedName("7") compliance(7),
    @SerializedName("8") usageData(8),
    @SerializedName("9") leasing(9),
    @SerializedName("10") sold(10),
    @SerializedName("11") disposed(11),
}
