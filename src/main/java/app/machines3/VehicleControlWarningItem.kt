package app.machines3

/**
 * One warning of a vehicle-control overview row: its text, the colour it is shown in and the
 * object (a service type or booking status) that tapping it opens.
 */
class VehicleControlWarningItem(
    val warningText: String,
    val warningTextColor: Int,
    val anObject: Any,
)
