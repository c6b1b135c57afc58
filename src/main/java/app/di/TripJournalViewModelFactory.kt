package app.di

import app.machines3.NameType
import app.trips5.TripsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds the [TripsViewModel] from the operation type and the trip owner
 * passed as the first two parameters. The operation type picks operation or
 * journal management; inside journal management the trip owner picks the
 * naming and the journal mode.
 */
internal object TripJournalViewModelFactory :
    (Scope, ParametersHolder) -> TripsViewModel {
    /**
     * scope is never read here, but Koin's definition signature requires it.
     */
    @Suppress("UnusedParameter")
    override fun invoke(scope: Scope, params: ParametersHolder): TripsViewModel {
        // Callers must pass the operation type at index 0; the index alone decides which value is
        // read.
        val operationType: OperationType = params.elementAt(0, OperationType::class)
        // The trip owner is read before the branch, so callers must supply it even in operation
        // mode.
        val tripOwner: TripOwner = params.elementAt(1, TripOwner::class)
        // There is no else branch, so a new operation type or trip owner will not compile until it
        // is handled here.
        return when (operationType) {
            OperationType.operation -> {
                // The trip owner does not matter in operation mode.
                TripsViewModel(
                    initialTripsMode = NameType.driverName,
                    getFleetManagerTripsUseCaseType = TelbeNoType.operationForMachine,
                    rentalTripsAllowed = false,
                )
            }

            // Both journal branches set isMyTrips to true; only operation mode sets it to false.
            OperationType.manageJournal -> when (tripOwner) {
                // Machine trips are labelled by driver, the same as in operation mode.
                TripOwner.telbeNo -> {
                    TripsViewModel(
                        initialTripsMode = NameType.driverName,
                        getFleetManagerTripsUseCaseType = TelbeNoType.manageJournalForMachine,
                        rentalTripsAllowed = true,
                    )
                }

                TripOwner.userTrips -> {
                    // A user's own trips are labelled by machine.
                    TripsViewModel(
                        initialTripsMode = NameType.machineName,
                        getFleetManagerTripsUseCaseType = TelbeNoType.manageJournalForUser,
                        rentalTripsAllowed = true,
                    )
                }
            }
        }
    }
}
