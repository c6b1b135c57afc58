package app.fleet2

import ww.c_2

 /**
  * Numeric values mirror the c_2 strings, and -1 stands for unspecified.
  */
 enum class ServiceType2(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    plannedService(0),

    @c_2("1")
    unplannedService(1),

    @c_2("2")
    inspection(2)
}
