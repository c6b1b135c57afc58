/*
 * Lets the caller react when the rental car quick action is chosen.
 */
package app.quickaction

interface RentalCarCallback {
    fun onRentalCarSelected()
}
