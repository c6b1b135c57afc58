/*
 * Login and password-reset actions with integer codes; unspecified is -1.
 */
package app.machines3

enum class AuthAction(val type: Int) {
    unspecified(-1), login(0), passwordReset(1)
}
