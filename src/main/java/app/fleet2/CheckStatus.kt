package app.fleet2

import ww.c_2

 /**
  * There is no unspecified entry, and 0 is machineNotStarted rather than an unset marker.
  */
 enum class CheckStatus(val value: Int) {
    @c_2("0")
    machineNotStarted(0),

    @c_2("1")
    required(1),

    @c_2("2")
    success(2),

    @c_2("3")
    fail(3);

    companion object {}
}
