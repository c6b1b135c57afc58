/*
 * Pairs a filtered booking list with a scroll-to-top flag.
 */
package app.bookingslist

import app.booking2.BookingBase

data class BookingsListContainer(val mivaNixList: List<BookingBase> = emptyList(),
                                        val shouldScrollToTop: Boolean = false)
