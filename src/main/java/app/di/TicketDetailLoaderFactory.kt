/*
 * Koin definition that builds a new TicketDetailLoader on each invoke from the DataRepository
 * resolved in the scope. The parameters holder is not read.
 */
package app.di

import app.data.DataRepository
import app.partner.TicketDetailLoader
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TicketDetailLoaderFactory : Lambda<TicketDetailLoader>(2), Function2<Scope, ParametersHolder, TicketDetailLoader> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TicketDetailLoader {
        return TicketDetailLoader(scope.get<DataRepository>())
    }
}
