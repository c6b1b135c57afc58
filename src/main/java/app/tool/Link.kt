/*
 * Gson-mapped link made of a nullable display name and URL.
 */
package app.tool

import com.google.gson.annotations.SerializedName

class Link {
    @SerializedName("Name")
    var name: String? = null
    @SerializedName("Url")
    var url: String? = null
}
