/*
 * Receives the result of a SessionPresenter logout: finished, or failed to stop impersonation.
 */
package session2

interface SessionView
{
    fun onSessionStarted(presenter: SessionPresenter)

    fun onSessionError(presenter: SessionPresenter)
}
