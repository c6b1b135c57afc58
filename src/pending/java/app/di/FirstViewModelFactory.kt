/*
 * Creates a new TelbeNoViewModel on each call, ignoring scope and parameters; the object is
 * private, so it is visible only inside this file.
 */
package app.di

import app.telbeno.TelbeNoViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object FirstViewModelFactory :
    (Scope, ParametersHolder) -> TelbeNoViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): TelbeNoViewModel = TelbeNoViewModel()
}
