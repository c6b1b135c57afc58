/*
 * Translates each ReportApi call into exactly one TripsService request. Arguments are packed into
 * the matching request body class, Date values become strings through one fixed pattern, and the
 * service's Single is returned with at most a small extra step. The only state is the injected
 * service, so methods are independent and can be called in any order. Trip updates and trip splits
 * pass through success and error mappers. The approval-state call stamps the requested month onto
 * its result, and the two e-mail report methods turn enum choices into flags and a file extension.
 */
package app.trips

import app.api2.TripInputBody
import app.api2.TripsService
import app.fleet2.ApprovalPermissions
import app.fleet2.MonthlyReport
import app.fleet2.ReportFormat
import app.fleet2.TripSummary
import app.fleet2.TripSummary2
import app.fleet2.TripType
import app.fleet2.UsageType
import app.fleet2.UsageType2
import app.journal.entity.ProjectInfo
import app.journal.entity.TripSplitResultData
import app.journal.entity.Trip
import app.journal.entity.TripIntention
import app.journal.entity.TripOdometerSummary
import app.journal.entity.TripPosition
import app.journal.entity.UpdateTripsResult
import app.json.DateUtils2
import app.modules2.AppModule
import app.model5.RentalSummary
import java.util.Date
import io.reactivex.Single

class TripsApiGateway(private val apiTrip: TripsService) : ReportApi {

    override fun getReports(): Single<List<Trip>> {
        return apiTrip.getTripsWithoutDriver()
    }

    override fun getEventsBetween(startDate: Date, endDate: Date, module: AppModule): Single<List<TripSummary>> {
        // The quoted 'Z' is written as a literal letter, not a computed zone offset, so the zone
        // of the string is whatever DateUtils2 formats in.
        val startDateString = DateUtils2.formatDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val endDateString = DateUtils2.formatDate(endDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // module.module sends the module's raw value rather than the AppModule object.
        return apiTrip.getVehicleOverview(
            TripsService.GetVehicleOverviewBody(startDateString, endDateString, module.module)
        )
    }

    override fun getFilteredReports(entityId: Int, startDate: Date, endDate: Date, module: AppModule): Single<List<Trip>> {
        val startDateString = DateUtils2.formatDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val endDateString = DateUtils2.formatDate(endDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // entityId is sent as the first field of the machine trip request, next to the formatted
        // range and module value.
        return apiTrip.getTripsForMachine(
            TripsService.GetTripsForMachineBody(entityId, startDateString, endDateString, module.module)
        )
    }

    /**
     * Trips are selected by driver: the userId plus the formatted range.
     */
    override fun getReportsForPeriod(userId: Int, startDate: Date, endDate: Date): Single<List<Trip>> {
        val startDateString = DateUtils2.formatDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val endDateString = DateUtils2.formatDate(endDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        return apiTrip.getTripsForDriver(
            TripsService.GetTripsForDriverBody(userId, startDateString, endDateString)
        )
    }

    /**
     * Trips are selected by vehicleId through the getTripsForMyCar endpoint.
     */
    override fun getArchivedReports(vehicleId: Int, startDate: Date, endDate: Date): Single<List<Trip>> {
        val startDateString = DateUtils2.formatDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val endDateString = DateUtils2.formatDate(endDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        return apiTrip.getTripsForMyCar(
            TripsService.GetTripsForMyCarBody(vehicleId, startDateString, endDateString)
        )
    }

    override fun getReportsBetween(startDate: Date, endDate: Date): Single<List<Trip>> {
        // Only the formatted range is sent; this request body carries no user, machine or module
        // id.
        val startDateString = DateUtils2.formatDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val endDateString = DateUtils2.formatDate(endDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        return apiTrip.getTripsForUser(
            TripsService.GetTripsForUserBody(startDateString, endDateString)
        )
    }

    /**
     * Sends an attest request for one machine and month and emits the resulting MonthlyReport;
     * year and month go out as given, with no range check here.
     */
    override fun getStatus(machineId: Int, year: Int, month: Int): Single<MonthlyReport> {
        return apiTrip.attestMonthPeriod(TripsService.AttestMonthPeriodBody(machineId, year, month))
    }

    override fun getStatusSnapshot(machineId: Int, year: Int, month: Int): Single<MonthlyReport> {
        // Sends an unapprove request for the machine's month and emits the server's MonthlyReport.
        return apiTrip.unApproveMonthPeriod(TripsService.UnapproveMonthPeriodBody(machineId, year, month))
    }

    override fun getCurrentStatus(machineId: Int, year: Int, month: Int): Single<MonthlyReport> {
        // Sends an approve request for the machine's month and emits the server's MonthlyReport.
        return apiTrip.approveMonthPeriod(TripsService.ApproveMonthPeriodBody(machineId, year, month))
    }

    override fun isReportLocked(tripId: Int): Single<Boolean> {
        // Emits the boolean that the service returns for an undo-merge of the given trip.
        return apiTrip.undoMerge(TripsService.UndoMergeBody(tripId))
    }

    override fun canEdit(tripIds: List<Int>): Single<Boolean> {
        // Asks the service to set the user as driver for every listed trip; the list is passed as
        // is, even when empty.
        return apiTrip.setUserAsDriverForTrips(TripsService.SetUserAsDriverForTripsBody(tripIds))
    }

    override fun getProfile(projectName: String): Single<ProjectInfo> {
        // Creates a project with the given name and emits the ProjectInfo the server returns.
        return apiTrip.createProject(TripsService.CreateProjectBody(projectName))
    }

    override fun searchDrivers(searchString: String?, pageNumber: Int?, pageSize: Int?): Single<List<ProjectInfo>> {
        // Null search text or paging values are forwarded as nulls inside the body.
        return apiTrip.getProjects(TripsService.GetProjectsBody(searchString, pageNumber, pageSize))
    }

    override fun isRegistered(projectId: Int, projectName: String): Single<Boolean> {
        // Renames the project with this id and emits the service's boolean answer.
        return apiTrip.updateProject(TripsService.UpdateProjectBody(projectId, projectName))
    }

    override fun getMachineRankings(tripId: Int): Single<List<TripPosition>> {
        // Enhanced positions are requested by trip id only, without the machine and date filters
        // that getDriverRankings offers.
        return apiTrip.getEnhancedTripPositions(TripsService.GetEnhancedTripPositionsBody(tripId))
    }

    override fun getDriverRankings(tripId: Int, machineId: Int?, date: Date?): Single<List<TripPosition>> {
        // When date is null the body gets a null date string, so the filter is left out rather
        // than defaulted.
        val dateString = date?.let { DateUtils2.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }
        return apiTrip.getTripPositions(TripsService.GetTripPositionsBody(tripId, machineId, dateString))
    }

    override fun getEvents(machineId: Int, startLocalDate: Date, endLocalDate: Date): Single<List<RentalSummary>> {
        val startDateString = DateUtils2.formatDate(startLocalDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val endDateString = DateUtils2.formatDate(endLocalDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // The result is typed as RentalSummary entries for the machine within the formatted range.
        return apiTrip.getDriversForPeriod(
            TripsService.DriversForPeriodBody(machineId, startDateString, endDateString)
        )
    }

    override fun getRankingSummary(machineId: Int, year: Int, month: Int): Single<TripOdometerSummary> {
        // Asks getSelsaTix for one machine's month and emits its TripOdometerSummary.
        return apiTrip.getSelsaTix(TripsService.GetSelsaTixBody(machineId, year, month))
    }

    override fun getSummary(machineId: Int, year: Int, month: Int): Single<TripOdometerSummary> {
        // Fetches the approval overview of the machine's month as a TripOdometerSummary.
        return apiTrip.getApproveMonthPeriodOverview(
            TripsService.GetApproveMonthPeriodOverviewBody(machineId, year, month)
        )
    }

    override fun getRankingDetails(machineId: Int, year: Int, month: Int): Single<ApprovalPermissions> {
        return apiTrip.getApprovePeriodState(TripsService.GetApprovePeriodStateBody(machineId, year, month))
            .flatMap { model ->
                // The requested month and year become the date of the approval period
                model.approvePeriodDate = DateUtils2.parseDate("$month $year", "M yyyy")
                // The same model object, now changed in place, is re-emitted; flatMap with
                // Single.just works here like a map.
                Single.just(model)
            }
    }

    override fun getDriverSummary(userId: Int, year: Int, month: Int): Single<TripOdometerSummary> {
        // Same month summary as getRankingSummary, but selected by user instead of machine.
        return apiTrip.getSelsaTixForUser(TripsService.GetSelsaTixForUserBody(userId, year, month))
    }

    override fun submitBulkReport(trips: List<Trip>, tripType: UsageType, isTripTypeUpdated: Boolean, intention: String, isTripIntentionUpdated: Boolean, approved: Boolean, isApprovedUpdated: Boolean, projectId: Int?, isProjectIdUpdated: Boolean, ticketId: Int?, isTicketIdUpdated: Boolean, activityId: Int?, isActivityIdUpdated: Boolean): Single<UpdateTripsResult> {
        // Each editable field is paired with an is...Updated flag, so only fields flagged true are
        // meant to be applied to the trips. The trips themselves are reduced to request items by
        // toApiTripRequests. A plain boolean success becomes UpdateTripsResult with no error data.
        // A BAD_REQUEST carrying a parsable body becomes a result with success false, and every
        // other failure stays an error.
        return apiTrip.updateTrips(
            TripsService.UpdateTripsBody(trips.toApiTripRequests(), tripType.value,
                isTripTypeUpdated, intention, isTripIntentionUpdated, approved, isApprovedUpdated,
                projectId, isProjectIdUpdated, ticketId, isTicketIdUpdated, activityId, isActivityIdUpdated)
        ).flatMap(UpdateTripsSuccessMapper).onErrorResumeNext(UpdateTripsErrorMapper)
    }

    override fun getDetails(machineId: Int): Single<TripSummary2> {
        // Fetches the latest trips overview of the machine.
        return apiTrip.getLastTripsOverview(TripsService.GetLastTripsOverviewBody(machineId))
    }

    override fun getEntries(): Single<List<TripIntention>> {
        // Fetches the list of trip intentions; this request takes no body.
        return apiTrip.getIntentions()
    }

    override fun getSettings(machineId: Int): Single<UsageType2> {
        // Reads the machine's default trip type.
        return apiTrip.getDefaultTripType(TripsService.GetDefaultTripTypeBody(machineId))
    }

    override fun updateSettings(machineId: Int, tripsType: UsageType2): Single<Boolean> {
        // Only tripsType.value is sent, not the enum itself.
        return apiTrip.setDefaultTripType(TripsService.SetDefaultTripTypeBody(machineId, tripsType.value))
    }

    override fun canDelete(tripIds: List<Int>): Single<Boolean> {
        // Asks the service to merge the listed trips and emits its boolean answer.
        return apiTrip.mergeTrips(TripsService.MergeTripsBody(tripIds))
    }

    override fun createOrder(tripid: Int, carId: Int?, date: Date, firstPartTripType: UsageType, secondPartTripType: UsageType): Single<TripSplitResultData> {
        // The split point is formatted with the same pattern as every other date in this class.
        val dateString = DateUtils2.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // Each part's usage type is sent by its value; the outcome is mapped by
        // TripSplitSuccessMapper and TripSplitErrorMapper.
        return apiTrip.evviTor(
            TripsService.EvviTorBody(tripid, carId, dateString, firstPartTripType.value, secondPartTripType.value)
        ).flatMap(TripSplitSuccessMapper).onErrorResumeNext(TripSplitErrorMapper)
    }

    override fun saveReport(carId: Int, startDate: Date, endDate: Date, valleVelFormat: ReportFormat, valleVelTripType: TripType, message: String): Single<Boolean> {
        // "All trips" includes both work and private trips
        val tripsWork = valleVelTripType == TripType.workTrips || valleVelTripType == TripType.allTrips
        // workTrips gives work true and private false, privateTrips gives the reverse, and
        // allTrips sets both true.
        val tripsPrivate = valleVelTripType == TripType.privateTrips || valleVelTripType == TripType.allTrips

        // As an expression with no else branch, this when must cover every ReportFormat value, so
        // adding a format stops compilation until it is mapped here. Excel maps to the xlsx
        // extension.
        val type = when (valleVelFormat) {
            ReportFormat.pdf -> "pdf"
            ReportFormat.excel -> "xlsx"
        }

        val startDateString = DateUtils2.formatDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val endDateString = DateUtils2.formatDate(endDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        // The report is sent by e-mail for the car over the formatted range, with the chosen
        // extension, the message and both trip flags.
        return apiTrip.sendValleVelEmail(
            TripsService.SendValleVelEmailBody(carId, startDateString, endDateString, type, message, tripsWork, tripsPrivate)
        )
    }

    /**
     * Same as saveReport, but the report covers a user's trips and goes through
     * sendValleVelEmailForUser.
     */
    override fun updateReport(userId: Int, startDate: Date, endDate: Date, valleVelFormat: ReportFormat, valleVelTripType: TripType, message: String): Single<Boolean> {
        // "All trips" includes both work and private trips
        val tripsWork = valleVelTripType == TripType.workTrips || valleVelTripType == TripType.allTrips
        val tripsPrivate = valleVelTripType == TripType.privateTrips || valleVelTripType == TripType.allTrips

        val type = when (valleVelFormat) {
            ReportFormat.pdf -> "pdf"
            ReportFormat.excel -> "xlsx"
        }

        val startDateString = DateUtils2.formatDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val endDateString = DateUtils2.formatDate(endDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        return apiTrip.sendValleVelEmailForUser(
            TripsService.SendValleVelEmailForUserBody(userId, startDateString, endDateString, type, message, tripsWork, tripsPrivate)
        )
    }

    /**
     * Keeps only tripId, machineId and the formatted start time of each trip; every other Trip
     * field is left out of the update request.
     */
    private fun List<Trip>.toApiTripRequests(): List<TripInputBody> {
        return this.map { trip ->
            val serverDate = trip.startTime?.let { DateUtils2.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }
            TripInputBody(tripId = trip.tripId, machineId = trip.machineId, startDate = serverDate)
        }
    }
}
