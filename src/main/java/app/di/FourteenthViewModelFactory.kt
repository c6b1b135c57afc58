package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import rental.machines.BrabeVikViewModel

/**
 * Each call builds a new instance; scope and parameters are never read.
 */
internal object FourteenthViewModelFactory :
    (Scope, ParametersHolder) -> BrabeVikViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): BrabeVikViewModel = BrabeVikViewModel()
}
