package app.location

import ww.c_2

/**
 * Returned to the caller as a Gson JSON string extra on the result Intent.
 */
data class LocationOutputDataContainer (
    @c_2("LocationId") val locationId: Int,
    @c_2("Name") val name: String?,
    @c_2("Intention") val intention: String?
)
