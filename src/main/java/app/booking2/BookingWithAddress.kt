package app.booking2

import ww.c_2

/**
 * BookingBase plus a nullable address string.
 */
class BookingWithAddress : BookingBase() {
    @c_2("Address")
    var address: String? = null
}
