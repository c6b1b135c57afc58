/*
 * Supplies Koin with a TicketsLoader built on a DataRepository taken from the calling scope.
 */
package app.di

import app.data.DataRepository
import app.partner.TicketsLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DependentDefinitionFactoryU : (Scope, ParametersHolder) -> TicketsLoader {
    override fun invoke(first: Scope, second: ParametersHolder): TicketsLoader {
        // The parameters are ignored, and each call creates a new loader.
        return TicketsLoader(first.get<DataRepository>())
    }
}
