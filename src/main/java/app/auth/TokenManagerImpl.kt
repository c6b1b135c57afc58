/*
 * Keeps the session's stored push token in step with the server. A new token replaces a different
 * stored one by revoking the old token, then registering the new one. The session's pushToken is
 * cleared or set only when the matching server call emits true.
 */
package app.auth

import app.api2.PushNotificationService
import app.api3.ApiClientFactory
import app.modules2.Platform
import app.session.Session
import io.reactivex.Single

class TokenManagerImpl(private val apiCoordinator: Session,
                       private val apiProvider: ApiClientFactory) : TokenManager {
    override fun updateToken(token: String): Single<Boolean> {
        val firebaseToken: String? = apiCoordinator.pushToken
        // A null, empty or identical stored token skips revocation; if revocation errors,
        // registration still runs.
        return if (firebaseToken != null && firebaseToken.isNotEmpty() && firebaseToken != token) {
            // Remove the previously stored token first, then register the new one either way
            revokeToken(firebaseToken)
                    .flatMap { registerToken(token) }
                    .onErrorResumeNext { _: Throwable -> registerToken(token) }
        } else {
            registerToken(token)
        }
    }

    fun revokeToken(token: String): Single<Boolean> {
        return apiProvider.getService(PushNotificationService::class.java)
            .removePushDeviceToken(PushNotificationService.RemovePushDeviceTokenBody(token, Platform.android.type))
            .doOnSuccess {
                // A false reply leaves the stored token unchanged.
                if (it)
                    apiCoordinator.pushToken = null
            }
    }

    fun registerToken(token: String): Single<Boolean> {
        return apiProvider.getService(PushNotificationService::class.java)
            .setPushDeviceToken(PushNotificationService.SetPushDeviceTokenBody(token, Platform.android.type))
            .doOnSuccess {
                // So a rejected registration keeps the previous value, or null if a revoke just
                // succeeded.
                if (it)
                    apiCoordinator.pushToken = token
            }
    }
}
