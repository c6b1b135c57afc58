/*
 * Warning for an overview item: its text, the text color as an Int, and an arbitrary nullable
 * object.
 */
package app.machines3

data class VehicleControlOverviewItemWarning(
    var warningText: String,
    var warningTextColor: Int,
    var anObject: Any?
)
