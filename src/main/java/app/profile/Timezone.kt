/*
 * Timezone entry that Gson fills from the JSON keys Id and Name.
 */
package app.profile

import com.google.gson.annotations.SerializedName

class Timezone(
    @SerializedName("Id")
    val timezoneId: String?,
    @SerializedName("Name")
    val name: String?
)
