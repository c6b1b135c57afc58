package app.fleet2

import ww.c_2

 /**
  * Values -1 to 4 are contiguous and equal their c_2 strings.
  */
 enum class OdometerSource2(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    gnss(0),

    @c_2("1")
    obd(1),

    @c_2("2")
    totalOdometer(2),

    @c_2("3")
    oemOdometer(3),

    @c_2("4")
    apiOdometer(4)
}
