/*
 * Builds the TripsFetcher that Koin hands out, as a PartnerReportInteractor, from six dependencies
 * resolved in the calling scope in argument order. If any of them can't be resolved the build
 * fails, and parameters are ignored.
 */
package app.di

import app.access.UserAccess
import app.reports.PartnerStatesLoader
import app.trip.TripApi
import app.trips.ReportApi
import app.trips4.PartnerReportInteractor
import app.trips4.TripsFetcher
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import partner.PartnerManager
import rental.api.RentalCarApi

internal object PartnerReportInteractorFactory : Lambda<TripsFetcher>(2), Function2<Scope, ParametersHolder, TripsFetcher> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TripsFetcher {
        return PartnerReportInteractor(
            scope.get<TripApi>(),
            scope.get<ReportApi>(),
            scope.get<RentalCarApi>(),
            scope.get<UserAccess>(),
            scope.get<PartnerStatesLoader>(),
            scope.get<PartnerManager>()
        )
    }
}
