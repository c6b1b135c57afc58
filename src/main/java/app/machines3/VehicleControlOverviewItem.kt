/*
 * Immutable vehicle control overview row with a title, icon, warnings and warning level.
 * getWarningIconResId gives no drawable for ReminderType.none and the upcoming or warning drawable
 * otherwise.
 */
package app.machines3

import com.tortevio.vallevel.R

data class VehicleControlOverviewItem(
    val title: String,
    val iconImageResourceId: Int,
    val warningsList: List<VehicleControlWarningItem>,
    val noWarningText: String,
    val warningType: ReminderType,
    val type: VisitType,
)
{
    fun getWarningIconResId(): Int?
    {
        return when(warningType)
        {
            ReminderType.none -> null
            ReminderType.upcoming -> R.drawable.vehicle_control_upcoming
            ReminderType.warning -> R.drawable.vehicle_control_warning
        }
    }

}
