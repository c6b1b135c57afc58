/*
 * A named link mapped to the JSON fields Name and Url.
 */
package app.api2

import com.google.gson.annotations.SerializedName

data class ToolLinkBody(
    @SerializedName("Name")
    val name: String?,
    @SerializedName("Url")
    val url: String?
)
