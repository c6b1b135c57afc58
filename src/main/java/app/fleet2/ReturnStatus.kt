package app.fleet2

import ww.c_2

 enum class ReturnStatus(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    returned(0),

    @c_2("1")
    ready(1);

    companion object {
         /**
          * Returns null for any number other than -1, 0 or 1.
          */
         infix fun fromValue(value: Int) = values().find { it.value == value }
    }
}
