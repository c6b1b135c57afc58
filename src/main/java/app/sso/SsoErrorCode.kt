/*
 * Named SSO error kinds, each paired with an integer code.
 */
package app.sso

enum class SsoErrorCode(
    val code: Int,
) {
    unknown(-1),
    noInternet(-1004),
}
