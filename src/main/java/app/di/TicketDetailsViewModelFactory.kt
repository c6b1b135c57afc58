/*
 * Returns a fresh TicketDetailsViewModel on each call, built without arguments and shaped as a
 * (Scope, ParametersHolder) Koin factory.
 */
package app.di

import app.ticket.form.TicketDetailsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TicketDetailsViewModelFactory: (Scope, ParametersHolder) -> TicketDetailsViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): TicketDetailsViewModel {
        return TicketDetailsViewModel()
    }
}
