package app.di

import app.garverix.GarveRixViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GarveRixViewModelFactory: (Scope, ParametersHolder) -> GarveRixViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): GarveRixViewModel {
        // Takes no parameters, and anything passed in params is ignored.
        return GarveRixViewModel()
    }
}
