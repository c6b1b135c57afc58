package app.di

import app.data.DataRepository
import app.partner.LorveNorLoader
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LorveNorLoaderFactory : Lambda<LorveNorLoader>(2), Function2<Scope, ParametersHolder, LorveNorLoader> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LorveNorLoader {
        // Resolves DataRepository from the calling scope. Koin throws if no definition for it is
        // visible there.
        return LorveNorLoader(scope.get<DataRepository>())
    }
}
