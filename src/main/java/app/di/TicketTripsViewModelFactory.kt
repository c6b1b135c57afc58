/*
 * Builds a fresh TicketTripsViewModel on each call, matching Koin's definition shape; the scope
 * and parameters arguments are not read.
 */
package app.di

import app.ticketlist2.TicketTripsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object TicketTripsViewModelFactory : (Scope, ParametersHolder) -> TicketTripsViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): TicketTripsViewModel {
        return TicketTripsViewModel()
    }

}
