/*
 * Returns a fresh TripDetailsViewModel, not the category-driven TripDetailsViewModel2, creating a
 * new instance on every call.
 */
package app.di

import app.tripdetails.TripDetailsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TripDetailsViewModelFactory : (Scope, ParametersHolder) -> TripDetailsViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): TripDetailsViewModel {
        return TripDetailsViewModel()
    }
}
