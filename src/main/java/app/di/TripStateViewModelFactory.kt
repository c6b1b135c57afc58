/*
 * Builds a TripDetailsViewModel2 whose layout is set by the TripCategory passed as the first
 * injection parameter. The single invoke reads that category and maps it, through one when branch
 * per category, to a section list plus labels and flags, and each call yields a new instance.
 * Every branch lists map and info first and intention last. Each branch includes the tripType
 * section exactly when it sets showTripTypeSelector to true, so those two settings should be
 * changed together.
 */
package app.di

import app.machines3.NameType
import app.tripdetails.TripDetailsSection
import app.tripdetails.TripDetailsViewModel2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TripStateViewModelFactory : (Scope, ParametersHolder) -> TripDetailsViewModel2 {
    override fun invoke(
        scope: Scope,
        holder: ParametersHolder
    ): TripDetailsViewModel2 {
        // Reads the first injection parameter as a TripCategory, so whoever requests this view
        // model must supply the category in that first position.
        val category = holder.component1<TripCategory>()

        // The when has no else branch, so it compiles only while it names every TripCategory
        // value, and a new category needs its own configuration here. Its first branch,
        // unspecified, is the barest: three sections, both labels null, every show flag false, yet
        // still editable.
        return when (category) {

            /* ---------------- UNSPECIFIED ---------------- */
            TripCategory.unspecified -> TripDetailsViewModel2(
                sections = listOf(
                    TripDetailsSection.map,
                    TripDetailsSection.info,
                    TripDetailsSection.intention,
                ),

                pickerHeaderLabel = null,
                nameDispatchType = null,
                showTripTypeSelector = false,
                showLocationFields = false,
                showPassageFields = false,
                showAssignmentFields = false,
                showPaxRow = false,
                isOwnTrip = false,
                isEditable = true,
            )

            // Machine-oriented operation trips get three sections, with machineName as the picker
            // header and driverName as the dispatch name type. The next branch is the same except
            // that these two labels are swapped.
            TripCategory.operationMachineTrip -> TripDetailsViewModel2(
                sections = listOf(
                    TripDetailsSection.map,
                    TripDetailsSection.info,
                    TripDetailsSection.intention
                ),
                pickerHeaderLabel = NameType.machineName,
                nameDispatchType = NameType.driverName,
                showTripTypeSelector = false,
                showLocationFields = false,
                showPassageFields = false,
                showAssignmentFields = false,
                showPaxRow = false,
                isOwnTrip = false,
                isEditable = true,
            )

            // This mirrors operationMachineTrip with the two labels exchanged: driverName heads
            // the picker and machineName is used for dispatch.
            TripCategory.operationUserTrip -> TripDetailsViewModel2(
                sections = listOf(
                    TripDetailsSection.map,
                    TripDetailsSection.info,
                    TripDetailsSection.intention
                ),
                pickerHeaderLabel = NameType.driverName,
                nameDispatchType = NameType.machineName,
                showTripTypeSelector = false,
                showLocationFields = false,
                showPassageFields = false,
                showAssignmentFields = false,
                showPaxRow = false,
                isOwnTrip = false,
                isEditable = true,
            )

            // This has the same labels as operationMachineTrip, but adds the tripType section
            // between info and intention and turns the trip type selector on.
            TripCategory.manageJournalMachineTrip -> TripDetailsViewModel2(
                sections = listOf(
                    TripDetailsSection.map,
                    TripDetailsSection.info,
                    TripDetailsSection.tripType,
                    TripDetailsSection.intention
                ),
                pickerHeaderLabel = NameType.machineName,
                nameDispatchType = NameType.driverName,
                showTripTypeSelector = true,
                showLocationFields = false,
                showPassageFields = false,
                showAssignmentFields = false,
                showPaxRow = false,
                isOwnTrip = false,
                isEditable = true,
            )
            // This is the user counterpart of manageJournalMachineTrip: it has the same four
            // sections and selector, with driverName and machineName swapped between the picker
            // header and the dispatch type.
            TripCategory.manageJournalUserTrip -> TripDetailsViewModel2(
                sections = listOf(
                    TripDetailsSection.map,
                    TripDetailsSection.info,
                    TripDetailsSection.tripType,
                    TripDetailsSection.intention
                ),
                pickerHeaderLabel = NameType.driverName,
                nameDispatchType = NameType.machineName,
                showTripTypeSelector = true,
                showLocationFields = false,
                showPassageFields = false,
                showAssignmentFields = false,
                showPaxRow = false,
                isOwnTrip = false,
                isEditable = true,
            )

            // This is the only branch listing all seven sections and the only one with the
            // location section. It marks the trip as the user's own and leaves nameDispatchType
            // null.
            TripCategory.myCar -> TripDetailsViewModel2(
                sections = listOf(
                    TripDetailsSection.map,
                    TripDetailsSection.info,
                    TripDetailsSection.tripType,
                    TripDetailsSection.location,
                    TripDetailsSection.passages,
                    TripDetailsSection.assignment,
                    TripDetailsSection.intention
                ),
                pickerHeaderLabel = NameType.machineName,
                nameDispatchType = null,
                showTripTypeSelector = true,
                showLocationFields = true,
                showPassageFields = true,
                showAssignmentFields = true,
                showPaxRow = false,
                isOwnTrip = true,
                isEditable = true,
            )
            // Own trips here have passages and assignment but no location section. The picker uses
            // driverName and dispatch uses machineName, whereas myCar uses machineName for the
            // picker.
            TripCategory.myTrips -> TripDetailsViewModel2(
                sections = listOf(
                    TripDetailsSection.map,
                    TripDetailsSection.info,
                    TripDetailsSection.tripType,
                    TripDetailsSection.passages,
                    TripDetailsSection.assignment,
                    TripDetailsSection.intention
                ),
                pickerHeaderLabel = NameType.driverName,
                nameDispatchType = NameType.machineName,
                showTripTypeSelector = true,
                showLocationFields = true,
                showPassageFields = true,
                showAssignmentFields = true,
                showPaxRow = false,
                isOwnTrip = true,
                isEditable = true,
            )
            // This is the only branch that shows the pax row. Both label slots use machineName,
            // location and passage fields are shown, assignment fields stay hidden, and the trip
            // is not marked as own.
            TripCategory.tripsWithoutDriver -> TripDetailsViewModel2(
                sections = listOf(
                    TripDetailsSection.map,
                    TripDetailsSection.info,
                    TripDetailsSection.tripType,
                    TripDetailsSection.intention
                ),
                pickerHeaderLabel = NameType.machineName,
                nameDispatchType = NameType.machineName,
                showTripTypeSelector = true,
                showLocationFields = true,
                showPassageFields = true,
                showAssignmentFields = false,
                showPaxRow = true,
                isOwnTrip = false,
                isEditable = true,
            )
            // This uses the same sections and flags as myTrips, except that machineName heads the
            // picker and nameDispatchType is null. It is the only branch that sets isEditable to
            // false.
            TripCategory.myCarEditTrip -> TripDetailsViewModel2(
                sections = listOf(
                    TripDetailsSection.map,
                    TripDetailsSection.info,
                    TripDetailsSection.tripType,
                    TripDetailsSection.passages,
                    TripDetailsSection.assignment,
                    TripDetailsSection.intention
                ),
                pickerHeaderLabel = NameType.machineName,
                nameDispatchType = null,
                showTripTypeSelector = true,
                showLocationFields = true,
                showPassageFields = true,
                showAssignmentFields = true,
                showPaxRow = false,
                isOwnTrip = true,
                isEditable = false,
            )
        }
    }
}
