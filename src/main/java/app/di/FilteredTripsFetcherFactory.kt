/*
 * Koin definition typed as TripsFetcher. Each invoke builds a FilteredTripsFetcher from
 * UserAccess, ReportApi and TripFilter, resolved from the scope in that order, so Koin throws at
 * the first one missing.
 */
package app.di

import app.access.UserAccess
import app.trips.ReportApi
import app.trips4.FilteredTripsFetcher
import app.trips4.TripFilter
import app.trips4.TripsFetcher
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FilteredTripsFetcherFactory : Lambda<TripsFetcher>(2), Function2<Scope, ParametersHolder, TripsFetcher> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TripsFetcher {
        return FilteredTripsFetcher(scope.get<UserAccess>(), scope.get<ReportApi>(), scope.get<TripFilter>())
    }
}
