/*
 * Contract for a string that identifies the current user session.
 */
package app.errorreporting

interface SessionIdProvider {
    fun getSessionId(): String
}
