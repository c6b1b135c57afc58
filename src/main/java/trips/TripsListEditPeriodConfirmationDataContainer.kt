/*
 * Holds a machine description and an optional drivers text for a confirmation.
 */
package trips

data class TripsListEditPeriodConfirmationDataContainer(val machineDescription: String
                , val driversRepresentation: String?)
