/*
 * Supplies Koin with an ExpenseApi by handing the Retrofit instance resolved from the scope to
 * NetworkModule.provideExpenseApi, ignoring call parameters.
 */
package app.di

import app.api2.ExpenseApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition18 : (Scope, ParametersHolder) -> ExpenseApi {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ExpenseApi = NetworkModule.provideExpenseApi(
        retrofit = scope.get(),
    )
}
