/*
 * Receives row taps and action-button taps from a TripInfoItem.
 */
package app.ticket.form

interface TripInfoListener {
    fun onPrimaryClicked(model: TripInfoItem)
    fun onSecondaryClicked(model: TripInfoItem)
}
