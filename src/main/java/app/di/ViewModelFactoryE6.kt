package app.di

import app.fenvilin.FenviLinViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Scope and parameters are ignored. Each call constructs a new FenviLinViewModel.
 */
object ViewModelFactoryE6 : Function2<Scope, ParametersHolder, FenviLinViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): FenviLinViewModel {
        return FenviLinViewModel()
    }
}
