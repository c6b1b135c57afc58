package app.fleet2

import ww.c_2

 /**
  * -1 is unspecified, and 0 to 3 match their c_2 strings.
  */
 enum class DecommissionStatus(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    damaged(0),

    @c_2("1")
    decommissioned(1),

    @c_2("2")
    inspectionDrivingBan(2),

    @c_2("3")
    deregistered(3)
}
