/*
 * Hands back a new CarStatusViewModel on each call, built without reading the scope or the
 * parameter holder.
 */
package app.di

import app.carstatus.CarStatusViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TwentyEighthViewModelFactory :
    (Scope, ParametersHolder) -> CarStatusViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): CarStatusViewModel = CarStatusViewModel()
}
