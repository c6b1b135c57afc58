/*
 * Gson name/value body whose Any? value serializes by runtime type.
 */
package app.api2

import com.google.gson.annotations.SerializedName

data class TicketFieldBody (
    @SerializedName("Name")
    val name: String?,
    @SerializedName("Value")
    val value: Any?
)
