/*
 * Koin factory that ignores the scope and parameters and returns a new TripAssignmentViewModel on
 * every single invocation.
 */
package app.di

import app.trips.massedit.TripAssignmentViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory223 : (Scope, ParametersHolder) -> TripAssignmentViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): TripAssignmentViewModel {
    return TripAssignmentViewModel()
  }
}
