/*
 * Maps each identity provider to its display label by passing a fixed key through normalize,
 * except unspecified, which skips the lookup. Because the when has no else branch, a new provider
 * value must get its own branch here.
 */
package app.mapping

import app.fleet2.IdentityProvider
import i18n.normalize

fun IdentityProvider.toAuthProviderLabel(): String = when (this) {
    IdentityProvider.infobric -> normalize("auth_infobric")
    IdentityProvider.autoSense -> normalize("auth_autosense")
    IdentityProvider.microsoft -> normalize("sso_microsoft")
    IdentityProvider.okta -> normalize("sso_okta")
    IdentityProvider.ping -> normalize("sso_ping")
    IdentityProvider.curity -> normalize("sso_curity")
    IdentityProvider.bankId -> normalize("auth_bank_id")
    IdentityProvider.myId -> normalize("auth_my_id")
    IdentityProvider.abraxas -> normalize("auth_abraxas")
    IdentityProvider.unspecified -> ""
}
