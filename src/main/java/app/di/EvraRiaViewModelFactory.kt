package app.di

import app.evraria.ui.EvraRiaViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EvraRiaViewModelFactory : (Scope, ParametersHolder) -> EvraRiaViewModel {
    /**
     * Builds a new instance on each call and ignores scope and params.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): EvraRiaViewModel =
        EvraRiaViewModel()
}
