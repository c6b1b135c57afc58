package app.fleet2

import ww.c_2

 /**
  * Values -1 to 3 match the c_2 strings one for one.
  */
 enum class OperationalState2(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    operational(0),

    @c_2("1")
    outOfOrder(1),

    @c_2("2")
    damage(2),

    @c_2("3")
    operationalDamage(3)
}
