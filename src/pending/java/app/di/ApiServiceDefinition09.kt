/*
 * Supplies Koin with a PushNotificationService by handing the Retrofit instance resolved from the
 * scope to NetworkModule.providePushNotificationService, ignoring any call parameters.
 */
package app.di

import app.api2.PushNotificationService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition09 : (Scope, ParametersHolder) -> PushNotificationService {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): PushNotificationService = NetworkModule.providePushNotificationService(
        retrofit = scope.get(),
    )
}
