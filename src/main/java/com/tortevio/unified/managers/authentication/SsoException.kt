/*
 * Wraps SSO failures in an unchecked exception that carries an SsoErrorCode and optional detail
 * text. The companion factories build the common cases, and any other throwable maps to
 * SsoErrorCode.unknown with its localized message as the detail.
 */
package com.tortevio.unified.managers.authentication

import app.sso.SsoErrorCode

class SsoException(
    cause: Throwable?,
    val errorCode: SsoErrorCode,
    val detail: String?
) : RuntimeException(cause) {

    companion object {

        fun noInternetError(): SsoException = SsoException(
            cause = null,
            errorCode = SsoErrorCode.noInternet,
            detail = null,
        )

        fun fromThrowable(e: Throwable?): SsoException {
            // A null throwable yields an unknown error with no cause and no detail.
            if (e == null) return withMessage()
            return SsoException(
                cause = e,
                errorCode = SsoErrorCode.unknown,
                detail = e.localizedMessage,
            )
        }

        fun withMessage(string: String? = null): SsoException = SsoException(
            cause = null,
            errorCode = SsoErrorCode.unknown,
            detail = string,
        )
    }
}
