/*
 * Service kinds, planned or unplanned, with -1 for unspecified.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class ServiceType(val value: Int){
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    planned(0),

    @SerializedName("1")
    unplanned(1)
}
