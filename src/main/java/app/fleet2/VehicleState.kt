package app.fleet2

import ww.c_2

 /**
  * Both unspecified (-1) and unknown (0) exist, and they are distinct values.
  */
 enum class VehicleState(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    unknown(0),

    @c_2("1")
    operational(1),

    @c_2("2")
    nonOperational(2),

    @c_2("3")
    oldVehicle(3)
}
