/*
 * Builds a PartnerProjectLoader for Koin from the DataRepository resolved in the calling scope,
 * ignoring parameters; the build fails if no DataRepository can be resolved.
 */
package app.di

import app.data.DataRepository
import app.partner.PartnerProjectLoader
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PartnerProjectLoaderFactory : Lambda<PartnerProjectLoader>(2), Function2<Scope, ParametersHolder, PartnerProjectLoader> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PartnerProjectLoader {
        return PartnerProjectLoader(scope.get<DataRepository>())
    }
}
