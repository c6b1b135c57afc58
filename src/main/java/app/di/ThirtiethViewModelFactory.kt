/*
 * Produces a new RentalEventViewModel on every invocation with no constructor arguments, whatever
 * scope or parameters are passed.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import rentalmachines.RentalEventViewModel

internal object ThirtiethViewModelFactory :
    (Scope, ParametersHolder) -> RentalEventViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): RentalEventViewModel = RentalEventViewModel()
}
