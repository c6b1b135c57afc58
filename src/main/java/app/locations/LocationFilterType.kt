package app.locations

import ww.c_2

/**
 * Each annotation string matches its constant's value, so keep the two in step.
 */
enum class LocationFilterType(val value: Int) {
    @c_2("0")
    all(0),
    @c_2("1")
    myLocations(1),
    @c_2("2")
    companyLocations(2)
}
