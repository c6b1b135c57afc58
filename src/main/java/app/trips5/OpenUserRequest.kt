package app.trips5

import app.fleet2.Machine
import app.model3.MachineRegistration
import java.util.Date

/**
 * Asks a fleet manager's list to open the trips of one vehicle or one user for the list's date
 * range; the list that builds it sets one of the two.
 */
class OpenUserRequest(
    val machine: Machine?,
    val user: MachineRegistration?,
    val startDate: Date,
    val endDate: Date,
) {
    val userId: Int? get() = user?.userId
    val userName: String? get() = user?.name
}
