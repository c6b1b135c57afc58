/*
 * Contract for a crash reporting backend: initialize, log messages, record exceptions.
 */
package app.errorreporting

interface CrashReporter {
    fun initialize()

    fun logMessage(message: String?)

    fun recordException(throwable: Throwable?)
}
