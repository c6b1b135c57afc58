package app.di

import app.brideza.JaldaLorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * No parameters are read from the holder. Every call returns a freshly constructed
 * JaldaLorViewModel.
 */
object ViewModelFactoryE0 : Function2<Scope, ParametersHolder, JaldaLorViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): JaldaLorViewModel {
        return JaldaLorViewModel()
    }
}
