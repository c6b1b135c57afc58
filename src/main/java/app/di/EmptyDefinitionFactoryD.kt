/*
 * Supplies Koin with a TripProjectFilter that has no dependencies; the scope and parameters go
 * unused.
 */
package app.di

import app.trips4.TripProjectFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object EmptyDefinitionFactoryD : (Scope, ParametersHolder) -> TripProjectFilter {
    override fun invoke(first: Scope, second: ParametersHolder): TripProjectFilter {
        // Every call constructs a new filter.
        return TripProjectFilter()
    }
}
