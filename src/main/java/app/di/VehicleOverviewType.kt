/*
 * Pairs each of two vehicle overview kinds with a fixed string in value.
 */
package app.di

enum class VehicleOverviewType(val value: String) {

    operation("GetVehicleOverviewOperationUseCaseType"),
    manageJournal("GetVehicleOverviewManageJournalUseCaseType")
}
