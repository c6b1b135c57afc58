package app.fleet2

import ww.c_2

 /**
  * unspecified (-1) and unknown (0) are separate values.
  */
 enum class DeviceState(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    unknown(0),

    @c_2("1")
    working(1),

    @c_2("2")
    lostCommunication(2),

    @c_2("3")
    unplugged(3),

    @c_2("4")
    notInstalled(4)
}
