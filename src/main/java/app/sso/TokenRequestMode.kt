package app.sso

/**
 *  Auxiliary to identify a token request mode
 */
internal enum class TokenRequestMode {
    /**
     * Constant names are lowercase, so valueOf lookups must use this exact casing.
     */
    getToken,
    getTokenSilent
}
