/*
 * Contract for registering a push token; emits whether the server accepted it.
 */
package app.auth

import io.reactivex.Single

interface TokenManager {
    fun updateToken(token : String) : Single<Boolean>
}
