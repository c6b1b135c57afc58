/*
 * Holds the inputs for a rental trips list (machine info, filter mode, period date and two flags)
 * under Gson serialized names, so it can be written to and read from JSON. Equality, hashing and
 * the text form each cover all five properties, so containers built from the same values compare
 * equal and hash alike. Every property is a var, so changing one after the container is stored in
 * a hashed collection changes its hash.
 */
package app.rentaltrip.navigation

import app.model3.MachineInfo
import app.trips4.TripFilterMode
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Container, which contains data about trips for the rental trips list.
 */
class RentalTripsListDataContainer(
    @SerializedName(value = "User")
    var user: MachineInfo,

    @SerializedName(value = "TripsFilterType")
    var tripsFilterType: TripFilterMode? = TripFilterMode.all,

    @SerializedName(value = "PeriodDate")
    var periodDate: Date?,

    @SerializedName(value = "IsEditable")
    var isEditable: Boolean? = true,

    @SerializedName(value = "ShouldFilterPeriodTripsOverview")
    var shouldFilterPeriodTripsOverview: Boolean? = true
) {

    /**
     * Two containers are equal only when all five properties match; nullable ones match when both
     * are null, and periodDate matches by Date.equals, which compares millisecond time.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RentalTripsListDataContainer) return false

        if (user != other.user) return false
        if (tripsFilterType != other.tripsFilterType) return false
        if (periodDate != other.periodDate) return false
        if (isEditable != other.isEditable) return false
        if (shouldFilterPeriodTripsOverview != other.shouldFilterPeriodTripsOverview) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from user and folds in each other property as 31 * result + hash, with null
        // adding 0; if only user is set with hash h, the result is h * 31^4 = h * 923521, wrapping
        // on Int overflow.
        var result = user.hashCode()
        result = 31 * result + (tripsFilterType?.hashCode() ?: 0)
        result = 31 * result + (periodDate?.hashCode() ?: 0)
        result = 31 * result + (isEditable?.hashCode() ?: 0)
        result = 31 * result + (shouldFilterPeriodTripsOverview?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RentalTripsListDataContainer(user=$user, tripsFilterType=$tripsFilterType, periodDate=$periodDate, isEditable=$isEditable, shouldFilterPeriodTripsOverview=$shouldFilterPeriodTripsOverview)"
    }
}
