/*
 * Gives the current time in milliseconds, read through a private function that defaults to
 * System.currentTimeMillis.
 */
package app.support

object Clock {
    private var timeSource: () -> Long = System::currentTimeMillis

    val nowMillis: Long get() = timeSource()
}
