package workorder

import ww.c_2

enum class ErrorCodeType(val value: Int) {
    /**
     * Each annotation string equals its entry's value, "0" and "1".
     */
    @c_2("0")
    faultCode(value = 0),
    @c_2("1")
    functionGroup(value = 1);
}
