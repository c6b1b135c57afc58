/*
 * Gives Koin a new ToolVehiclesListViewModel from its no-argument constructor on each call,
 * leaving scope and parameters unused.
 */
package app.di

import app.toolvehicles.ToolVehiclesListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ToolVehiclesListViewModelFactory : (Scope, ParametersHolder) -> ToolVehiclesListViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): ToolVehiclesListViewModel {
        return ToolVehiclesListViewModel()
    }

}
