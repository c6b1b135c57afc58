/*
 * Koin definition that builds a new DeviceRepository on each invoke from the DeviceService
 * resolved in the scope. The parameters holder is not read.
 */
package app.di

import api.DeviceService
import app.companies2.DeviceRepository
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DeviceRepositoryFactory : Lambda<DeviceRepository>(2), Function2<Scope, ParametersHolder, DeviceRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceRepository {
        return DeviceRepository(scope.get<DeviceService>())
    }
}
