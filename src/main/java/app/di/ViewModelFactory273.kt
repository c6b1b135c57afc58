/*
 * Koin factory that ignores the scope and parameters and returns a new DrivingBehaviorViewModel on
 * every single invocation.
 */
package app.di

import drivingbehavior.DrivingBehaviorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory273 : (Scope, ParametersHolder) -> DrivingBehaviorViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): DrivingBehaviorViewModel {
    return DrivingBehaviorViewModel()
  }
}
