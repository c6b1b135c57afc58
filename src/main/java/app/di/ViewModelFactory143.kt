/*
 * Koin factory that takes no injection parameters and returns a freshly constructed
 * TripsApprovalViewModel each time it is invoked.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import tripsreport.TripsApprovalViewModel

internal object ViewModelFactory143 : (Scope, ParametersHolder) -> TripsApprovalViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): TripsApprovalViewModel {
    return TripsApprovalViewModel()
  }
}
