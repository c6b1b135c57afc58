/*
 * Gives Koin a new DrivingBehaviorViewModel on each call, ignoring scope and parameters, and the
 * view model fetches its own dependencies lazily.
 */
package app.di

import app.drivingranks.DrivingBehaviorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DrivingBehaviorViewModelFactory: (Scope, ParametersHolder) -> DrivingBehaviorViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): DrivingBehaviorViewModel {
        return DrivingBehaviorViewModel()
    }
}
