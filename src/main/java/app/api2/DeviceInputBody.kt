package app.api2

import ww.c_2

/**
 * configurationId may be null, but key is always required.
 */
data class DeviceInputBody(
    @c_2("key")
    val key: Int,
    @c_2("configurationId")
    val configurationId: Int?,
)
