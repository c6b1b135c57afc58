package app.di

import app.prilevia.PrileViaApi
import app.trips.ReportApi
import app.trips6.TripJournalRepository
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TripJournalRepositoryFactory : Lambda<TripJournalRepository>(2), Function2<Scope, ParametersHolder, TripJournalRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TripJournalRepository {
        // Combines ReportApi and PrileViaApi. Both must be resolvable from the calling scope
        // before the repository is built.
        return TripJournalRepository(scope.get<ReportApi>(), scope.get<PrileViaApi>())
    }
}
