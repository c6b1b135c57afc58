package impersonation

import app.fleet2.UserSession

interface ImpersonationManager {
    /**
     * onSuccess runs only after the server allows the action. A refusal or a failure goes to
     * onError instead.
     */
    fun startImpersonation(
        impersonationGuid: String,
        impersonationServerUrl: String,
        onSuccess: (() -> Unit)?,
        onError: ((error: Throwable) -> Unit)?
    )

    fun getSession(): UserSession?
    fun restoreImpersonation(
        impersonationGuid: String,
        onSuccess: (() -> Unit)?,
        onError: ((error: Throwable) -> Unit)?
    )

    fun stopImpersonation(onSuccess: (() -> Unit)?, onError: ((Throwable) -> Unit)?)
    /**
     * Unlike stopImpersonation, stops at once without waiting for the server and reports no
     * result.
     */
    fun endImpersonation()

    val isImpersonating: Boolean

    /**
     * Checks if impersonation is allowed: either the user's settings allow it or an impersonation
     * is already running.
     */
    val isImpersonationAllowed: Boolean

    /**
     * Checks if impersonation is active, i.e. an impersonation is running with a service user session.
     */
    val isImpersonationActive: Boolean
}
