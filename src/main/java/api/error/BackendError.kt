package api.error

import ww.c_2

/**
 * Represent structure of Backend error response
 */
data class BackendError(
    @c_2("Message")
    val message: String? = null,

    @c_2("ExceptionType")
    val exceptionType: String? = null,

    @c_2("StackTrace")
    val stackTrace: String? = null
)
