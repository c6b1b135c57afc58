/*
 * Koin factory that takes no injection parameters and returns a freshly constructed
 * TicketMapViewModel each time it runs.
 */
package app.di

import app.ticketmap.TicketMapViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory103 : (Scope, ParametersHolder) -> TicketMapViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): TicketMapViewModel {
    return TicketMapViewModel()
  }
}
