/*
 * Contract for a log sink with a minimum level and tagged messages.
 */
package app.support

interface Logger {
    fun minLevel(): Int
    fun log(tag: String, level: Int, message: String, t: Throwable?)
}
