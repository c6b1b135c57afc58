/*
 * Declares a callback-based contract for loading trips. A fetch reports its result through
 * sentDrivingData or its failure through processError, and cancel stops a fetch that is still
 * pending. Both implementations shown keep one subscription and replace it on each fetch.
 */
package app.trips4

import app.fleet2.ApprovalPermissions
import app.fleet2.Machine
import app.journal.entity.Trip
import app.partnerstates.PartnerReportStateResult
import java.util.Date

interface TripsFetcher {
    /**
     * The callback receives the machine, the machine list, two trip lists, approval permissions,
     * partner report states and a date. Either callback may be null.
     */
    fun fetchTrips(machine: Machine?, machinesList: List<Machine?>,
                   startDate: Date, endDate: Date, sentDrivingData: ((Machine?,
                                                                      List<Machine?>?,
                                                                      List<Trip>,
                                                                      List<Trip>,
                                                                      ApprovalPermissions,
                                                                      List<PartnerReportStateResult>,
                                                                      Date?) -> Unit)?,
                   processError: ((Throwable) -> Unit)?)

    /**
     * In both implementations shown, this is fetchTrips called with an empty machine list.
     */
    fun fetchTripsWithoutMachines(machine: Machine?,
                                  startDate: Date, endDate: Date, sentDrivingData: ((Machine?,
                                                                                     List<Machine?>?,
                                                                                     List<Trip>,
                                                                                     List<Trip>,
                                                                                     ApprovalPermissions,
                                                                                     List<PartnerReportStateResult>,
                                                                                     Date?) -> Unit)?,
                                  processError: ((Throwable) -> Unit)?)

    fun cancel()
}
