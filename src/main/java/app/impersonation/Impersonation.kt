package app.impersonation

import app.fleet2.UserSession

/**
 * Contract for switching to another user's UserSession and switching back with stop().
 */
interface Impersonation {
    /**
     * Stop impersonation.
     */
    fun stop()

    /**
     * Gets whether is impersonation is active.
     */
    fun isImpersonating(): Boolean

    /**
     * Gets user system information.
     */
    val systemInfo: UserSession?

    /**
     * Start the impersonation
     */
    fun start(impersonatedSystemInfo: UserSession, impersonationGuid: String, impersonationServerUrl: String)
}
