/*
 * Koin definition that returns a new ExpenseFilter on each invoke. It needs no dependencies and
 * uses neither the scope nor the parameters.
 */
package app.di

import expenses3.ExpenseFilter
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExpenseFilterFactory : Lambda<ExpenseFilter>(2), Function2<Scope, ParametersHolder, ExpenseFilter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExpenseFilter {
        return ExpenseFilter()
    }
}
