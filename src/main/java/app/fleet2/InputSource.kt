package app.fleet2

import ww.c_2

 /**
  * 0 is unknown, and this enum has no -1 entry.
  */
 enum class InputSource(val value: Int) {
    @c_2("0")
    unknown(0),

    @c_2("1")
    input1(1),

    @c_2("2")
    input2(2),

    @c_2("3")
    input3(3)
}
