package app.profile

import ww.SerializedName

/**
 * Both fields are nullable, so callers must null-check them before use.
 */
class Timezone(
    @SerializedName("Id")
    val timezoneId: String?,
    @SerializedName("Name")
    val name: String?
)
