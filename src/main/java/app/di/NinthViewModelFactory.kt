/*
 * Hands Koin a new EventViewModel on every call, built without reading the scope or the
 * parameters.
 */
package app.di

import app.telbeno.EventViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NinthViewModelFactory :
    (Scope, ParametersHolder) -> EventViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): EventViewModel = EventViewModel()
}
