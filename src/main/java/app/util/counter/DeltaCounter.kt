/*
 * Mutable integer counter, starting at zero by default, that adds signed deltas.
 */
package app.util.counter

data class DeltaCounter(var count: Int = 0) {
    fun increment(delta: Int) {
        count += delta
    }
}
