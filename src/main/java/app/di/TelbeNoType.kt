/*
 * Maps each of three TelbeNoType constants to a fixed string held in value.
 */
package app.di

enum class TelbeNoType(val value: String) {

    operationForMachine("GetTripsForMachineOperationUseCaseName"),
    manageJournalForMachine("GetTripsForMachineManageJournalUseCaseName"),
    manageJournalForUser("GetTripsForUserManageJournalUseCaseName");
}
