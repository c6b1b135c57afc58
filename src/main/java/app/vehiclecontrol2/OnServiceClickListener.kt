/*
 * Callback that passes a tapped service row to its handler.
 */
package app.vehiclecontrol2

import app.booking2.ServiceBooking

interface OnServiceClickListener {
	fun onServiceClick(service: ServiceBooking)
}
