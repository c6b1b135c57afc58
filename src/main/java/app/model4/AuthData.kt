package app.model4

/** The login reply of the authentication calls: the signed-in user's info. */
typealias AuthData = UserInfo2
