package app.machines3

import ww.c_2

/**
 * Each annotation string repeats the numeric value paired with it.
 */
enum class CompanyRow(val value: Int) {
    @c_2("0") status(0),
    @c_2("1") peripheral(1),
    @c_2("2") vehicleInformation(2),
    @c_2("3") confirmation(3)
}
