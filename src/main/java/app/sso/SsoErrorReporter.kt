/*
 * Sends SSO login failures to the error logger. Each report is tagged with the provider label and
 * with whether getting the login data or the token failed, and it carries two localized detail
 * lines built from the exception.
 */
package app.sso

import app.errorreporting.ErrorEvent
import app.errorreporting.ErrorLogger
import app.fleet2.IdentityProvider
import app.i18n.normalize
import app.mapping.toAuthProviderLabel
import com.tortevio.unified.managers.authentication.SsoException

internal class SsoErrorReporter(
    private val errorLogger: ErrorLogger,
) {
    fun reportLoginDataError(authenticationType: IdentityProvider, e: SsoException?) {
        errorLogger.report(
            ErrorEvent("SsoLogin", authenticationType.toAuthProviderLabel(), "GetLoginDataError"),
            buildErrorDetails(e),
        )
    }

    fun reportLoginTokenError(authenticationType: IdentityProvider, e: SsoException?) {
        errorLogger.report(
            ErrorEvent("SsoLogin", authenticationType.toAuthProviderLabel(), "GetLoginTokenError"),
            buildErrorDetails(e),
        )
    }

    private fun buildErrorDetails(e: SsoException?): List<String> {
        // A null exception or error code falls back to the unknown enum entry itself, and a null
        // detail falls back to a localized placeholder, so both detail lines are always produced.
        val errorCode = e?.errorCode?.code ?: SsoErrorCode.unknown
        val errorDescription = e?.detail ?: "logging_sso_error_description_missing".normalize()
        return listOf(
            "logging_sso_error_code".normalize().format(errorCode),
            "logging_sso_error_description".normalize().format(errorDescription),
        )
    }
}
