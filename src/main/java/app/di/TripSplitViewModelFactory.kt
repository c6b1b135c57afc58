/*
 * Creates a new TripSplitViewModel on each call, built without arguments, as a Koin-style
 * scope-and-parameters factory.
 */
package app.di

import app.tripsplit.TripSplitViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TripSplitViewModelFactory: (Scope, ParametersHolder) -> TripSplitViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): TripSplitViewModel {
        return TripSplitViewModel()
    }
}
