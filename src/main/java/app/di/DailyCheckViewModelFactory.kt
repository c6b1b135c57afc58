/*
 * Returns a new DailyCheckViewModel on each invocation, in the (Scope, ParametersHolder) form that
 * a Koin definition expects.
 */
package app.di

import dailycheck.DailyCheckViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DailyCheckViewModelFactory: (Scope, ParametersHolder) -> DailyCheckViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): DailyCheckViewModel {
        return DailyCheckViewModel()
    }
}
