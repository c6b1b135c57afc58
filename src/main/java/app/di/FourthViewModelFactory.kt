/*
 * Returns a new TableViewModelsTestPage on every call, built with no arguments, whatever scope or
 * parameters Koin passes in.
 */
package app.di

import app.testing.tableviewmodels.TableViewModelsTestPage
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FourthViewModelFactory :
    (Scope, ParametersHolder) -> TableViewModelsTestPage {
    override fun invoke(scope: Scope, params: ParametersHolder): TableViewModelsTestPage =
        TableViewModelsTestPage()
}
