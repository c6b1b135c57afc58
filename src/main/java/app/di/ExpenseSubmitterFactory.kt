/*
 * Koin definition that builds an ExpenseSubmitter per invoke. ExpenseRepository is resolved before
 * AnalyticsApi, so a missing repository makes Koin throw before the analytics lookup happens.
 */
package app.di

import app.analytics.AnalyticsApi
import app.data.expense.ExpenseRepository
import expenses2.ExpenseSubmitter
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExpenseSubmitterFactory : Lambda<ExpenseSubmitter>(2), Function2<Scope, ParametersHolder, ExpenseSubmitter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExpenseSubmitter {
        return ExpenseSubmitter(scope.get<ExpenseRepository>(), scope.get<AnalyticsApi>())
    }
}
