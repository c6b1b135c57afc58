/*
 * Koin factory that ignores the scope and parameters and returns a new TicketListViewModel on
 * every invocation.
 */
package app.di

import app.ticketlist.TicketListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory2 : (Scope, ParametersHolder) -> TicketListViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): TicketListViewModel {
    return TicketListViewModel()
  }
}
