package app.di

import app.driver.trips.TripsViewModel
import i18n.normalize
import app.machines3.ControlMode
import app.machines3.NameType
import profile.getFullName
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TripsViewModelFactory : (Scope, ParametersHolder) -> TripsViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): TripsViewModel {
    // The filter must be the first parameter; a missing or mistyped element fails creation.
    val filter: DriverTripFilter = parameters.elementAt(0, DriverTripFilter::class)
    // The second parameter must be supplied, but it does not affect the created view model.
    val owner: TripOwner = parameters.elementAt(1, TripOwner::class)
    // This is an exhaustive when, so a new filter value needs its own branch here.
    val viewModel = when (filter) {
      DriverTripFilter.myCar -> {
        TripsViewModel(
          title = normalize("trip_list"),
          isSwipeEnabled = true,
          isTriggered = true,
          mode = ControlMode.machineMode,
          isListeningToSocket = true,
          isProgressVisible = true,
          hasEmptyListPlaceholder = false,
          isMachineDriverVisible = false,
          nameType = null,
          tripsType = DriverTripsType.myCar
        )
      }
      // The title falls back to an empty string when there is no user profile.
      DriverTripFilter.myTrips -> {
        val locator = ServiceLocator
        // Manager status is read once here and does not change for this instance later.
        TripsViewModel(
          title = locator.component.userProfile?.getFullName() ?: "",
          isSwipeEnabled = false,
          isTriggered = true,
          mode = ControlMode.userMode,
          isListeningToSocket = true,
          isProgressVisible = true,
          hasEmptyListPlaceholder = false,
          isMachineDriverVisible = locator.component.isManager(),
          nameType = NameType.machineName,
          tripsType = DriverTripsType.myTrips
        )
      }
      DriverTripFilter.tripsWithoutDriver -> {
        // This list is passive: it has no trigger, no socket, and no progress, and it shows a
        // placeholder when empty.
        TripsViewModel(
          title = normalize("trip_list_without_driver"),
          isSwipeEnabled = false,
          isTriggered = false,
          mode = ControlMode.unspecified,
          isListeningToSocket = false,
          isProgressVisible = false,
          hasEmptyListPlaceholder = true,
          isMachineDriverVisible = false,
          nameType = NameType.machineName,
          tripsType = DriverTripsType.tripsWithoutDriver
        )
      }
    }
    return viewModel
  }
}
