/*
 * Receives the delegate after a picker edit has been clamped and redrawn.
 */
package app.ui.timeinterval

interface TimeIntervalListener {
    fun onIntervalChanged(delegate: TimeIntervalDelegate)
}
