package app.api2

import ww.c_2

/**
 * Both fields are nullable, so a body may hold id, key, both or neither.
 */
data class FileBody(
    @c_2("id")
    val id: Int?,
    @c_2("key")
    val key: String?,
)
