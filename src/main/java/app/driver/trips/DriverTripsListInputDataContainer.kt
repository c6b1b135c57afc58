/*
 * Gson-mapped input for the driver trips list: nullable machine id and period date, a filter mode
 * defaulting to all, and an approve-period hiding flag defaulting to false.
 */
package app.driver.trips

import app.trips4.TripFilterMode
import com.google.gson.annotations.SerializedName
import java.util.Date

data class DriverTripsListInputDataContainer(
  @SerializedName("MachineId")
  val machineId: Int?,
  @SerializedName("PeriodDate")
  val periodDate: Date?,
  @SerializedName("TripsFilterType")
  val tripsFilterType: TripFilterMode = TripFilterMode.all,
  @SerializedName("ShouldHideApprovePeriodFunctionality")
  val shouldHideApprovePeriodFunctionality: Boolean = false,
)
