package app.di

import app.lanvelia.GalreRioViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GalreRioViewModelFactory: (Scope, ParametersHolder) -> GalreRioViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): GalreRioViewModel {
        // Builds a new instance on each call and ignores scope and params.
        return GalreRioViewModel()
    }
}
