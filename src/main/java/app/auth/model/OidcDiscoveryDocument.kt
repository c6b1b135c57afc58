/*
 * Maps an OpenID Connect discovery document, whose snake_case keys are named by @SerializedName,
 * into fields that Gson fills by reflection. Every field is nullable, so a key the provider leaves
 * out stays null and does not fail the parse. Only the authorization, token and userinfo endpoints
 * are public; the other fields are private and have no reader in this class.
 */
package app.auth.model

import com.google.gson.annotations.SerializedName

class OidcDiscoveryDocument {
    @SerializedName("issuer")
    private val issuer: String? = null

    @SerializedName("jwks_uri")
    private val jwksUri: String? = null

    /**
     * Provider URL for the authorization request; null if the document has no
     * authorization_endpoint.
     */
    @SerializedName("authorization_endpoint")
    val authorizationEndpoint: String? = null

    /**
     * Provider URL where tokens are requested; null when token_endpoint is missing.
     */
    @SerializedName("token_endpoint")
    val tokenEndpoint: String? = null

    @SerializedName("userinfo_endpoint")
    val userinfoEndpoint: String? = null

    @SerializedName("end_session_endpoint")
    private val endSessionEndpoint: String? = null

    /**
     * Lists hold each supported value as a string, e.g. ["code", "id_token"]; a missing key gives
     * null, not an empty list.
     */
    @SerializedName("response_types_supported")
    private val responseTypesSupported: List<String>? = null

    @SerializedName("grant_types_supported")
    private val grantTypesSupported: List<String>? = null

    @SerializedName("subject_types_supported")
    private val subjectTypesSupported: List<String>? = null

    @SerializedName("response_modes_supported")
    private val responseModesSupported: List<String>? = null

    @SerializedName("id_token_signing_alg_values_supported")
    private val idTokenSigningAlgValuesSupported: List<String>? = null

    @SerializedName("token_endpoint_auth_methods_supported")
    private val tokenEndpointAuthMethodsSupported: List<String>? = null

    @SerializedName("scopes_supported")
    private val scopesSupported: List<String>? = null

    @SerializedName("claims_supported")
    private val claimsSupported: List<String>? = null

    /**
     * Boolean? keeps three states: true, false, or null when the provider leaves the flag out.
     */
    @SerializedName("request_uri_parameter_supported")
    private val requestUriParameterSupported: Boolean? = null

    @SerializedName("userinfo_signing_alg_values_supported")
    private val userinfoSigningAlgValuesSupported: List<String>? = null

    @SerializedName("request_object_signing_alg_values_supported")
    private val requestObjectSigningAlgValuesSupported: List<String>? = null

    @SerializedName("claims_parameter_supported")
    private val claimsParameterSupported: Boolean? = null

    @SerializedName("request_parameter_supported")
    private val requestParameterSupported: Boolean? = null

    @SerializedName("claim_types_supported")
    private val claimTypesSupported: List<String>? = null
}
