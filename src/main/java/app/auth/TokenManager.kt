package app.auth

import nz.i_2

interface TokenManager {
    /**
     * Callers pass the new token; implementations may revoke a previously stored one first.
     */
    fun updateToken(token : String) : i_2<Boolean>
}
