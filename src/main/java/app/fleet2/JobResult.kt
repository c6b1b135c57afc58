package app.fleet2

import ww.c_2

 /**
  * Each c_2 string matches its numeric value, and -1 means unspecified.
  */
 enum class JobResult(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    done(0),

    @c_2("1")
    failed(1)
}
