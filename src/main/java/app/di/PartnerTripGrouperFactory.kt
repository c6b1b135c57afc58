/*
 * Koin definition that returns a fresh PartnerTripGrouper on every invoke. It draws nothing from
 * the scope and ignores the parameters holder.
 */
package app.di

import app.partner.PartnerTripGrouper
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PartnerTripGrouperFactory : Lambda<PartnerTripGrouper>(2), Function2<Scope, ParametersHolder, PartnerTripGrouper> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PartnerTripGrouper {
        return PartnerTripGrouper()
    }
}
