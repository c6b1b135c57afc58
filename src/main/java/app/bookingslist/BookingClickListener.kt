/*
 * Callback contract through which a booking list reports a tapped BookingBase item.
 */
package app.bookingslist

import app.booking2.BookingBase

interface BookingClickListener {
    fun onBookingClick(item: BookingBase)
}
