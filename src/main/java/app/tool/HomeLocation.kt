/*
 * Gson-mapped home location whose id starts at -1 and type at unspecified until the JSON sets
 * them.
 */
package app.tool

import app.fleet2.ObjectType
import com.google.gson.annotations.SerializedName

class HomeLocation {
    @SerializedName("HomeLocationId")
    var homeLocationId: Int = -1
    @SerializedName("Name")
    var name: String? = null
    @SerializedName("Type")
    var type: ObjectType? = ObjectType.unspecified
}
