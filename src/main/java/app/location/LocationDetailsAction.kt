package app.location

import ww.c_2

/**
 * value matches each constant's position, 0 to 2.
 */
enum class LocationDetailsAction(val value: Int) {
    @c_2("0") view(0),
    @c_2("1") add(1),
    @c_2("2") edit(2);
}
