/*
 * Koin definition that returns a fresh TripIntentionFilter on every invoke. It draws nothing from
 * the scope and ignores the parameters holder.
 */
package app.di

import app.trips4.TripIntentionFilter
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TripIntentionFilterFactory : Lambda<TripIntentionFilter>(2), Function2<Scope, ParametersHolder, TripIntentionFilter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TripIntentionFilter {
        return TripIntentionFilter()
    }
}
