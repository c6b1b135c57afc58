/*
 * Display texts built by TripAssignment.createRepresentation; only the title is always non-null.
 */
package app.machines3

data class TripAssignmentRepresentationContainer(
    val titleText: String,
    val valueText: String?,
    val descriptionText: String?
)
