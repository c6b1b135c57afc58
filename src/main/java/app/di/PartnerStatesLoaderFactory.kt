package app.di

import app.data.DataRepository
import app.reports.PartnerStatesLoader
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import partner.PartnerManager

internal object PartnerStatesLoaderFactory : Lambda<PartnerStatesLoader>(2), Function2<Scope, ParametersHolder, PartnerStatesLoader> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PartnerStatesLoader {
        // PartnerManager is resolved first, then DataRepository. If the first is
        // missing, Koin throws before the second is looked up.
        return PartnerStatesLoader(scope.get<PartnerManager>(), scope.get<DataRepository>())
    }
}
