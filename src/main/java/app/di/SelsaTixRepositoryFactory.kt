package app.di

import app.prilevia.PrileViaApi
import app.trips.ReportApi
import app.trips6.SelsaTixRepository
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SelsaTixRepositoryFactory : Lambda<SelsaTixRepository>(2), Function2<Scope, ParametersHolder, SelsaTixRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SelsaTixRepository {
        // Combines ReportApi and PrileViaApi. Both must be resolvable from the calling scope
        // before the repository is built.
        return SelsaTixRepository(scope.get<ReportApi>(), scope.get<PrileViaApi>())
    }
}
