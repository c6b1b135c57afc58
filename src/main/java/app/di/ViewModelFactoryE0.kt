/*
 * Returns a freshly constructed ToolFilterViewModel per call; neither the scope nor the parameter
 * holder affects the result.
 */
package app.di

import app.toolfilter.ToolFilterViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryE0 : Function2<Scope, ParametersHolder, ToolFilterViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): ToolFilterViewModel {
        return ToolFilterViewModel()
    }
}
