/*
 * Lists the login screen states, each with a fixed integer.
 */
package login2

enum class LoginViewState(val value: Int) {
    initial(0), infobricLogin(1), ssoLogin(2), passwordReset(3);

    companion object
}
