package app.api2

import com.google.gson.annotations.SerializedName

/**
 * Gson data whose id and key are both nullable.
 */
data class FileBody(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("key")
    val key: String?,
)
