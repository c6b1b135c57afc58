/*
 * Koin definition that returns a fresh TicketProjectSorter on every invoke. It draws nothing from
 * the scope and ignores the parameters holder.
 */
package app.di

import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ticket.TicketProjectSorter

internal object TicketProjectSorterFactory : Lambda<TicketProjectSorter>(2), Function2<Scope, ParametersHolder, TicketProjectSorter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TicketProjectSorter {
        return TicketProjectSorter()
    }
}
