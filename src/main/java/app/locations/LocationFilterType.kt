/*
 * Filter choices for location lists, each serialized by Gson as its numeric string.
 */
package app.locations

import com.google.gson.annotations.SerializedName

enum class LocationFilterType(val value: Int) {
    @SerializedName("0")
    all(0),
    @SerializedName("1")
    myLocations(1),
    @SerializedName("2")
    companyLocations(2)
}
