package api.error

import com.google.gson.annotations.SerializedName

/**
 * Represent structure of Backend error response
 */
data class BackendError(
    @SerializedName("Message")
    val message: String? = null,

    @SerializedName("ExceptionType")
    val exceptionType: String? = null,

    @SerializedName("StackTrace")
    val stackTrace: String? = null
)
