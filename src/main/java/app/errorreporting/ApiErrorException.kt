/*
 * Exception type whose message carries the text report built for one failed API call.
 */
package app.errorreporting

internal class ApiErrorException(message: String): Exception(message)
