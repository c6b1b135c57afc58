/*
 * Implements Impersonation by passing each call straight to the wrapped Session. It keeps no state
 * of its own, so starting, stopping and checking impersonation all act on that Session.
 */
package app.impersonation

import app.fleet2.UserSession
import app.session.Session

internal class ImpersonationDelegate(private val apiCoordinator: Session) : Impersonation {

    /**
     * Stop impersonation.
     */
    override fun stop() {
        return apiCoordinator.stopImpersonation()
    }

    /**
     * Gets whether is impersonation is active.
     */
    override fun isImpersonating(): Boolean {

        return apiCoordinator.isImpersonating()
    }

    /**
     * Read from Session on every access, never cached, so it reflects whatever session Session
     * holds at that moment.
     */
    override val systemInfo: UserSession?
        /**
         * Gets system information.
         */
        get() = apiCoordinator.getUserSession()

    override fun start(impersonatedSystemInfo: UserSession, impersonationGuid: String, impersonationServerUrl: String) {
        // Named arguments map impersonatedSystemInfo onto the Session's session parameter.
        return apiCoordinator.startImpersonation(
            session = impersonatedSystemInfo,
            impersonationGuid = impersonationGuid,
            impersonationServerUrl = impersonationServerUrl
        )
    }
}
