/*
 * Builds a new ToolReplacementViewModel with no arguments on each invocation; the Koin scope and
 * parameter holder are never consulted.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import tools.replacement.ToolReplacementViewModel

internal object SecondViewModelFactory :
    (Scope, ParametersHolder) -> ToolReplacementViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): ToolReplacementViewModel = ToolReplacementViewModel()
}
