package login2

import ww.c_2

/**
 * Each property carries a c_2 annotation naming it in capitalized form.
 */
data class LoginViewStateDataContainer(@c_2("LoginViewState") val loginViewState: LoginViewState,
                                       @c_2("Login") val login: String,
                                       @c_2("IsAnimated") val isAnimated: Boolean)
