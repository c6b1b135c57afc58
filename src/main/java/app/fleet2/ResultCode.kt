package app.fleet2

import ww.c_2

 enum class ResultCode(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    success(0),

    @c_2("1")
    deniedAccessToCompany(1),

    @c_2("2")
    deniedAccessToOldMachine(2),

    @c_2("3")
    deniedAccessToNewMachine(3),

    @c_2("4")
    invalidDeviceCode(4),

    @c_2("5")
    deviceNotFound(5),

    /**
     * Jumps from 5 to 250, so the numbers in between have no entry.
     */
    @c_2("250")
    unknownError(250)
}
