/*
 * Koin definition that builds a new UserRepository on each invoke from the UserApi resolved in the
 * scope. The parameters holder goes unused.
 */
package app.di

import app.companies2.UserRepository
import app.api2.UserApi
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UserRepositoryFactory : Lambda<UserRepository>(2), Function2<Scope, ParametersHolder, UserRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UserRepository {
        return UserRepository(scope.get<UserApi>())
    }
}
