package workorder

import ww.c_2

enum class MultiSelectStringType(val value: Int) {
    /**
     * Each annotation string equals its entry's value, "0" and "1".
     */
    @c_2("0")
    multiSelectString(value = 0),
    @c_2("1")
    multiSelectStringReg(value = 1);
}
