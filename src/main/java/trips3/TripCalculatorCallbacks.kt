/*
 * Declares the actions a trip calculator reports: submit, apply, reset and cancel.
 */
package trips3

import app.fleet2.CalibrationAction

interface TripCalculatorCallbacks {
    fun onSubmit(start: Double, end: Double, action: CalibrationAction, unplugged: Boolean)
    fun onApply(start: Double, end: Double, unplugged: Boolean)
    fun onReset()
    fun onCancel()
}
