package app.fleet2

import ww.c_2

 /**
  * -1 means unspecified, and 0 to 5 name specific access failures.
  */
 enum class AccessError(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    vehicleNotFound(0),

    @c_2("1")
    vehicleNoAccess(1),

    @c_2("2")
    deviceNotFound(2),

    @c_2("3")
    deviceNoAccess(3),

    @c_2("4")
    deviceNotInstalled(4),

    @c_2("5")
    driverAlreadyExists(5)
}
