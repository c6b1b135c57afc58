package app.fleet2

import ww.c_2

 /**
  * Here unknown is 2, which is separate from unspecified at -1.
  */
 enum class ActorType(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    byUser(0),

    @c_2("1")
    byCompany(1),

    @c_2("2")
    unknown(2)
}
