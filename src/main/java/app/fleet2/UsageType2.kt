package app.fleet2

import ww.c_2

 /**
  * Values -1 to 3 each match the c_2 string above them.
  */
 enum class UsageType2(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    workType(0),

    @c_2("1")
    privateType(1),

    @c_2("2")
    automatic(2),

    @c_2("3")
    notAllowed(3)
}
