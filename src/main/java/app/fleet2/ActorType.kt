/*
 * Gson maps each entry to one of the strings "-1" to "2", and each string equals the entry's Int
 * value.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

 enum class ActorType(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    byUser(0),

    @SerializedName("1")
    byCompany(1),

    @SerializedName("2")
    unknown(2)
}
