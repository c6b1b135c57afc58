/*
 * Receives the new odometer, adjustment trip count and ongoing flag, plus finish and cancel calls.
 */
package app.journal.viewmodel

interface ResultListener {
    fun onResult(newOdometer: Double, adjustmentTripsCount: Int, isOngoingTrip: Boolean)

    fun onFinish()

    fun onCancel2()
}
