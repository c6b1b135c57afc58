package app.api2

import com.google.gson.annotations.SerializedName

/**
 * Gson data holding an integer key and a nullable configurationId.
 */
data class DeviceInputBody(
    @SerializedName("key")
    val key: Int,
    @SerializedName("configurationId")
    val configurationId: Int?,
)
