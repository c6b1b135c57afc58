/*
 * Exception type whose message carries an ErrorLogger text report.
 */
package app.errorreporting

internal class ErrorLoggerException(message: String): Exception(message)
