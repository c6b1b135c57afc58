/*
 * Koin definition that returns a fresh TicketsSummarizer on every invoke. It draws nothing from
 * the scope and ignores the parameters holder.
 */
package app.di

import app.workorder.grouping.TicketsSummarizer
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TicketsSummarizerFactory : Lambda<TicketsSummarizer>(2), Function2<Scope, ParametersHolder, TicketsSummarizer> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TicketsSummarizer {
        return TicketsSummarizer()
    }
}
