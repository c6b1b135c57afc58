package app.alnotec

import ww.c_2

/**
 * The Alnotec partner credentials as the partner calls send them: the session's Alnotec user name
 * and password, as JSON (then Base64).
 */
class AlnotecAuthToken(
    @c_2("username")
    private val username: String,
    @c_2("password")
    private val password: String
)
