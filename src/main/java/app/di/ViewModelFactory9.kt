/*
 * Koin factory that builds a new ServerSelectionViewModel on each call, reading nothing from the
 * scope or the parameters.
 */
package app.di

import app.serverslist.ServerSelectionViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory9 : (Scope, ParametersHolder) -> ServerSelectionViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): ServerSelectionViewModel {
    return ServerSelectionViewModel()
  }
}
