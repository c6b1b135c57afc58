/*
 * Koin definition that returns a new TicketFilter on each invoke. It needs no dependencies and
 * uses neither the scope nor the parameters.
 */
package app.di

import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ticketfilter.TicketFilter

internal object TicketFilterFactory : Lambda<TicketFilter>(2), Function2<Scope, ParametersHolder, TicketFilter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TicketFilter {
        return TicketFilter()
    }
}
