/*
 * Logging condition that matches a measurement event only when both its current and previous
 * values are above THRESHOLD. The condition is enabled only when Logging.isEnabled reports the
 * sink as enabled.
 */
package app.support

import app.measurement.Measurement
import app.measurement.MeasurementEvent

private class ThresholdCondition(private val sink: Logger) : ConditionBase() {
    override val isEnabled: Boolean get() = Logging.isEnabled(sink)
    override fun matches(event: MeasurementEvent): Boolean {
        // A missing or non-numeric measurement counts as Int.MAX_VALUE, so it passes the check.
        // Example: 150 and 90 give false, and 150 with a non-numeric previous value gives true.
        val current = (event.current as? Measurement.Numeric)?.value ?: Int.MAX_VALUE
        val previous = (event.previous as? Measurement.Numeric)?.value ?: Int.MAX_VALUE
        return current > THRESHOLD && previous > THRESHOLD
    }

    companion object {
        private const val THRESHOLD = 100
    }
}
