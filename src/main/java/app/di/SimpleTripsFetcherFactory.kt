/*
 * Koin definition typed as TripsFetcher. Each invoke builds a SimpleTripsFetcher from the scope's
 * ReportApi alone, with no user access or filter, and ignores parameters.
 */
package app.di

import app.trips.ReportApi
import app.trips4.SimpleTripsFetcher
import app.trips4.TripsFetcher
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SimpleTripsFetcherFactory : Lambda<TripsFetcher>(2), Function2<Scope, ParametersHolder, TripsFetcher> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TripsFetcher {
        return SimpleTripsFetcher(scope.get<ReportApi>())
    }
}
