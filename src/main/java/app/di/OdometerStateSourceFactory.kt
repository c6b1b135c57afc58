/*
 * Koin definition that builds a new OdometerStateSource on each invoke. It hands the source the
 * MachineApi resolved from the scope and does not use the parameters holder.
 */
package app.di

import app.odometer2.OdometerStateSource
import app.repository.MachineApi
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object OdometerStateSourceFactory : Lambda<OdometerStateSource>(2), Function2<Scope, ParametersHolder, OdometerStateSource> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OdometerStateSource {
        return OdometerStateSource(scope.get<MachineApi>())
    }
}
