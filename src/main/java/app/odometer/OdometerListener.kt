/*
 * Receives either a new absolute odometer value or a difference to apply.
 */
package app.odometer

interface OdometerListener {
    fun onOdometerSet(odometer: Double)
    fun onOdometerAdjust(difference: Double)
}
