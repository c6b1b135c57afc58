/*
 * Builds a fresh ToolHomeLocationsViewModel on every call, matching Koin's definition shape;
 * neither the scope nor the parameters are read.
 */
package app.di

import app.tools.home.ToolHomeLocationsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ToolHomeLocationsViewModelFactory : (Scope, ParametersHolder) -> ToolHomeLocationsViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): ToolHomeLocationsViewModel {
        return ToolHomeLocationsViewModel()
    }

}
