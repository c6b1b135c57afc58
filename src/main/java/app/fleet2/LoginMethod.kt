package app.fleet2

import ww.c_2

 /**
  * There is no entry for 0, and the -1 entry is named unknown.
  */
 enum class LoginMethod(val value: Int) {
    @c_2("-1")
    unknown(-1),

    @c_2("1")
    carPoolBooking(1),

    @c_2("2")
    rfId(2),

    @c_2("3")
    driverIdLight(3),

    @c_2("4")
    defaultLogin(4),

    @c_2("5")
    driverIdBleTag(5)
}
