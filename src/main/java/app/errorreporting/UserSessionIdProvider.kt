/*
 * Builds a session id of the form companyId_server from UserAccess.
 */
package app.errorreporting

import app.access.UserAccess

class UserSessionIdProvider(private val userSettingsService: UserAccess) : SessionIdProvider {
    override fun getSessionId(): String {
        // A null or negative companyId gives "LoggedOut", and a null or empty apiEndpoint gives
        // "NoServer". Example: 42 and "" give "42_NoServer".
        val companyIdString = with(userSettingsService.companyId) {
            if (this != null && this >= 0) this.toString() else "LoggedOut"
        }
        val server = userSettingsService.apiEndpoint
            ?.takeIf { it.isNotEmpty() } ?: "NoServer"
        return "${companyIdString}_${server}"
    }
}
