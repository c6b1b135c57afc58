/*
 * Koin factory that builds a TripsViewModel for one of three trip lists, chosen by the
 * DriverTripFilter passed as the first injection parameter. Each branch passes its own fixed set
 * of positional arguments. Only the myTrips branch reads UserAccess from the scope, which it uses
 * for the title and a manager flag.
 */
package app.di

import app.driver.trips.TripsViewModel
import i18n.normalize
import app.machines3.ControlMode
import app.machines3.NameType
import app.access.UserAccess
import app.profile.fullName
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TripsViewModelFactory : (Scope, ParametersHolder) -> TripsViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): TripsViewModel {
    // Callers must pass the filter at index 0 and a TripOwner at index 1.
    val filter: DriverTripFilter = parameters.elementAt(0, DriverTripFilter::class)
    // The second parameter must be supplied, but it does not affect the created view model.
    val owner: TripOwner = parameters.elementAt(1, TripOwner::class)
    // This when is an expression with no else branch, so it must cover every DriverTripFilter
    // value; adding a new value breaks compilation here until a branch is written.
    val viewModel = when (filter) {
      DriverTripFilter.myCar -> {
        TripsViewModel(
          normalize("trip_list"),
          true,
          true,
          ControlMode.machineMode,
          true,
          true,
          false,
          false,
          null,
          DriverTripsType.myCar
        )
      }
      DriverTripFilter.myTrips -> {
        val session = scope.get<UserAccess>()
        TripsViewModel(
          session.userSession?.fullName ?: "",
          false,
          true,
          ControlMode.userMode,
          true,
          true,
          false,
          session.userInfo?.isManager == true,
          NameType.machineName,
          DriverTripsType.myTrips
        )
      }
      DriverTripFilter.tripsWithoutDriver -> {
        TripsViewModel(
          normalize("trip_list_without_driver"),
          false,
          false,
          ControlMode.unspecified,
          false,
          false,
          true,
          false,
          NameType.machineName,
          DriverTripsType.tripsWithoutDriver
        )
      }
    }
    return viewModel
  }
}
