/*
 * Koin definition that returns a fresh TripChainValidator on every invoke. It draws nothing from
 * the scope and ignores the parameters holder.
 */
package app.di

import app.trips4.TripChainValidator
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TripChainValidatorFactory : Lambda<TripChainValidator>(2), Function2<Scope, ParametersHolder, TripChainValidator> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TripChainValidator {
        return TripChainValidator()
    }
}
