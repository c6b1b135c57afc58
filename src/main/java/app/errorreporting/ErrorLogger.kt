/*
 * Contract for reporting an error event together with extra text messages.
 */
package app.errorreporting

interface ErrorLogger {
    fun report(errorLoggerError: ErrorEvent, customMessages: List<String>)
}
