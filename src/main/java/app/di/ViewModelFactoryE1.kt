/*
 * Builds a new UsageTypeViewModel each time it is invoked, with no dependency lookup and no use of
 * parameters.
 */
package app.di

import app.usage.type.UsageTypeViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryE1 : Function2<Scope, ParametersHolder, UsageTypeViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): UsageTypeViewModel {
        return UsageTypeViewModel()
    }
}
