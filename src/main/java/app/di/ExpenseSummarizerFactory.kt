/*
 * Koin definition that returns a fresh ExpenseSummarizer on every invoke. It takes no dependency
 * from the scope and ignores the parameters.
 */
package app.di

import expenses2.ExpenseSummarizer
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExpenseSummarizerFactory : Lambda<ExpenseSummarizer>(2), Function2<Scope, ParametersHolder, ExpenseSummarizer> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExpenseSummarizer {
        return ExpenseSummarizer()
    }
}
