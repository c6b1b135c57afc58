package app.api2

import app.fleet2.ApprovalPermissions
import app.fleet2.MonthlyReport
import app.fleet2.TripSummary
import app.fleet2.TripSummary2
import app.fleet2.UsageType2
import app.journal.entity.ProjectInfo
import app.journal.entity.Trip
import app.journal.entity.TripIntention
import app.journal.entity.TripOdometerSummary
import app.journal.entity.TripPosition
import app.model5.RentalSummary
import b30.a_2
import b30.o
import nz.i_2
import ww.c_2

/**
 * One method per endpoint under the Trips.asmx path. Calls that change trips or projects, except
 * create, return a Boolean, and the three month-period calls return a MonthlyReport.
 */
interface TripsService {

    @o("/ExternalServices/Trips.asmx/GetTripsForMachine")
    fun getTripsForMachine(@a_2 body: GetTripsForMachineBody): i_2<List<Trip>>

    @o("/ExternalServices/Trips.asmx/GetTripsForDriver")
    fun getTripsForDriver(@a_2 body: GetTripsForDriverBody): i_2<List<Trip>>

    @o("/ExternalServices/Trips.asmx/GetTripsForUser")
    fun getTripsForUser(@a_2 body: GetTripsForUserBody): i_2<List<Trip>>

    @o("/ExternalServices/Trips.asmx/GetTripsForMyCar")
    fun getTripsForMyCar(@a_2 body: GetTripsForMyCarBody): i_2<List<Trip>>

    /**
     * Takes no request body, unlike most calls here. The results are not narrowed by machine or
     * date from this side.
     */
    @o("/ExternalServices/Trips.asmx/GetTripsWithoutDriver")
    fun getTripsWithoutDriver(): i_2<List<Trip>>

    /**
     * Takes no request body. The intentions returned are the same for every caller on this side.
     */
    @o("/ExternalServices/Trips.asmx/GetIntentions")
    fun getIntentions(): i_2<List<TripIntention>>

    @o("ExternalServices/Trips.asmx/GetVehicleOverview")
    fun getVehicleOverview(@a_2 body: GetVehicleOverviewBody): i_2<List<TripSummary>>

    @o("/ExternalServices/Trips.asmx/GetLastTripsOverview")
    fun getLastTripsOverview(@a_2 body: GetLastTripsOverviewBody): i_2<TripSummary2>

    @o("/ExternalServices/Trips.asmx/GetProjects")
    fun getProjects(@a_2 body: GetProjectsBody): i_2<List<ProjectInfo>>

    @o("/ExternalServices/Trips.asmx/CreateProject")
    fun createProject(@a_2 body: CreateProjectBody): i_2<ProjectInfo>

    @o("/ExternalServices/Trips.asmx/UpdateProject")
    fun updateProject(@a_2 body: UpdateProjectBody): i_2<Boolean>

    @o("/ExternalServices/Trips.asmx/GetTripPositions")
    fun getTripPositions(@a_2 body: GetTripPositionsBody): i_2<List<TripPosition>>

    @o("/ExternalServices/Trips.asmx/GetEnhancedTripPositions")
    fun getEnhancedTripPositions(@a_2 body: GetEnhancedTripPositionsBody): i_2<List<TripPosition>>

    @o("/ExternalServices/Trips.asmx/GetSelsaTix")
    fun getSelsaTix(@a_2 body: GetSelsaTixBody): i_2<TripOdometerSummary>

    @o("/ExternalServices/Trips.asmx/GetSelsaTixForUser")
    fun getSelsaTixForUser(@a_2 body: GetSelsaTixForUserBody): i_2<TripOdometerSummary>

    @o("/ExternalServices/Trips.asmx/UpdateTrips")
    fun updateTrips(@a_2 body: UpdateTripsBody): i_2<Boolean>

    @o("/ExternalServices/Trips.asmx/AttestMonthPeriod")
    fun attestMonthPeriod(@a_2 body: AttestMonthPeriodBody): i_2<MonthlyReport>

    @o("/ExternalServices/Trips.asmx/ApproveMonthPeriod")
    fun approveMonthPeriod(@a_2 body: ApproveMonthPeriodBody): i_2<MonthlyReport>

    @o("/ExternalServices/Trips.asmx/UnApproveMonthPeriod")
    fun unApproveMonthPeriod(@a_2 body: UnapproveMonthPeriodBody): i_2<MonthlyReport>

    @o("/ExternalServices/Trips.asmx/GetApprovePeriodState")
    fun getApprovePeriodState(@a_2 body: GetApprovePeriodStateBody): i_2<ApprovalPermissions>

    @o("/ExternalServices/Trips.asmx/GetApproveMonthPeriodOverview")
    fun getApproveMonthPeriodOverview(@a_2 body: GetApproveMonthPeriodOverviewBody): i_2<TripOdometerSummary>

    @o("/ExternalServices/Trips.asmx/MergeTrips")
    fun mergeTrips(@a_2 body: MergeTripsBody): i_2<Boolean>

    @o("/ExternalServices/Trips.asmx/UndoMerge")
    fun undoMerge(@a_2 body: UndoMergeBody): i_2<Boolean>

    @o("/ExternalServices/Trips.asmx/SendValleVelEmail")
    fun sendValleVelEmail(@a_2 body: SendValleVelEmailBody): i_2<Boolean>

    @o("/ExternalServices/Trips.asmx/SendValleVelEmailForUser")
    fun sendValleVelEmailForUser(@a_2 body: SendValleVelEmailForUserBody): i_2<Boolean>

    @o("/ExternalServices/Trips.asmx/GetDefaultTripType")
    fun getDefaultTripType(@a_2 body: GetDefaultTripTypeBody): i_2<UsageType2>

    @o("/ExternalServices/Trips.asmx/SetDefaultTripType")
    fun setDefaultTripType(@a_2 body: SetDefaultTripTypeBody): i_2<Boolean>

    @o("/ExternalServices/Trips.asmx/SetUserAsDriverForTrips")
    fun setUserAsDriverForTrips(@a_2 body: SetUserAsDriverForTripsBody): i_2<Boolean>

    @o("/ExternalServices/Trips.asmx/EvviTor")
    fun evviTor(@a_2 body: EvviTorBody): i_2<Boolean>

    @o("/ExternalServices/Trips.asmx/GetDriversForPeriod")
    fun getDriversForPeriod(@a_2 body: DriversForPeriodBody): i_2<List<RentalSummary>>

    // Request Bodies

    data class GetVehicleOverviewBody(
        @c_2("startLocalDate") val startTime: String,
        @c_2("endLocalDate") val endTime: String,
        @c_2("module") val module: String
    )

    /**
     * startTime and endTime go out as "startLocalDate" and "endLocalDate". The same mapping recurs
     * in every body with a date range, except DriversForPeriodBody, which uses the key names as
     * property names.
     */
    data class GetTripsForMachineBody(
        @c_2("machineId") val machineId: Int,
        @c_2("startLocalDate") val startTime: String,
        @c_2("endLocalDate") val endTime: String,
        @c_2("module") val module: String
    )

    data class GetTripsForDriverBody(
        @c_2("driverId") val driverId: Int,
        @c_2("startLocalDate") val startTime: String,
        @c_2("endLocalDate") val endTime: String
    )

    data class GetTripsForUserBody(
        @c_2("startLocalDate") val startTime: String,
        @c_2("endLocalDate") val endTime: String
    )

    data class GetTripsForMyCarBody(
        @c_2("machineId") val machineId: Int,
        @c_2("startLocalDate") val startTime: String,
        @c_2("endLocalDate") val endTime: String
    )

    /**
     * Takes only the machine id, with no date range. The period covered is not set by this
     * request.
     */
    data class GetLastTripsOverviewBody(
        @c_2("machineId") val machineId: Int
    )

    /**
     * Only tripId is required. machineId and startDate may be null, so callers can ask by trip
     * alone.
     */
    data class GetTripPositionsBody(
        @c_2("tripId") val tripId: Int,
        @c_2("machineId") val machineId: Int?,
        @c_2("startDate") val startDate: String?
    )

    data class GetEnhancedTripPositionsBody(
        @c_2("tripId") val tripId: Int
    )

    /**
     * Each editable value is sent with its own Boolean flag (tripType with isTripTypeUpdated, and
     * so on). Keep each value and its flag together, and give any new field a flag of its own.
     */
    data class UpdateTripsBody(
        @c_2("trips") val trips: List<TripInputBody>,
        @c_2("tripType") val tripType: Int,
        @c_2("isTripTypeUpdated") val isTripTypeUpdated: Boolean,
        @c_2("intention") val intention: String,
        @c_2("isIntentionUpdated") val isIntentionUpdated: Boolean,
        @c_2("approvedState") val isApproved: Boolean,
        @c_2("isApprovedStateUpdated") val isApprovedStateUpdated: Boolean,
        @c_2("projectId") val projectId: Int?,
        @c_2("isProjectIdUpdated") val isProjectIdUpdated: Boolean,
        @c_2("ticketId") val ticketId: Int?,
        @c_2("isTicketIdUpdated") val isTicketIdUpdated: Boolean,
        @c_2("activityId") val activityId: Int?,
        @c_2("isActivityIdUpdated") val isActivityIdUpdated: Boolean
    )

    /**
     * Attest, approve and unapprove send the period as "selectedYear" and "selectedMonth". The
     * state, overview and summary bodies use "year" and "month" instead, so the keys must not be
     * made uniform.
     */
    data class AttestMonthPeriodBody(
        @c_2("machineId") val machineId: Int,
        @c_2("selectedYear") val selectedYear: Int,
        @c_2("selectedMonth") val selectedMonth: Int
    )

    /**
     * Same fields as GetApproveMonthPeriodOverviewBody and GetSelsaTixBody, but kept as
     * separate types, one per endpoint.
     */
    data class GetApprovePeriodStateBody(
        @c_2("machineId") val machineId: Int,
        @c_2("year") val year: Int,
        @c_2("month") val month: Int
    )

    data class GetApproveMonthPeriodOverviewBody(
        @c_2("machineId") val machineId: Int,
        @c_2("year") val year: Int,
        @c_2("month") val month: Int
    )

    data class GetSelsaTixBody(
        @c_2("machineId") val machineId: Int,
        @c_2("year") val year: Int,
        @c_2("month") val month: Int
    )

    data class GetSelsaTixForUserBody(
        @c_2("userId") val userId: Int,
        @c_2("year") val year: Int,
        @c_2("month") val month: Int
    )

    /**
     * All three may be null, which allows a request with no search text and no paging values.
     */
    data class GetProjectsBody(
        @c_2("searchString") val searchString: String?,
        @c_2("pageNumber") val pageNumber: Int?,
        @c_2("pageSize") val pageSize: Int?
    )

    data class CreateProjectBody(
        @c_2("projectName") val projectName: String
    )

    data class UpdateProjectBody(
        @c_2("projectId") val projectId: Int,
        @c_2("projectName") val projectName: String
    )

    data class ApproveMonthPeriodBody(
        @c_2("machineId") val machineId: Int,
        @c_2("selectedYear") val selectedYear: Int,
        @c_2("selectedMonth") val selectedMonth: Int
    )

    data class UnapproveMonthPeriodBody(
        @c_2("machineId") val machineId: Int,
        @c_2("selectedYear") val selectedYear: Int,
        @c_2("selectedMonth") val selectedMonth: Int
    )

    /**
     * Takes a list of trip ids, while UndoMergeBody takes one trip id.
     */
    data class MergeTripsBody(
        @c_2("tripIds") val tripIds: List<Int>
    )

    data class UndoMergeBody(
        @c_2("tripId") val tripId: Int
    )

    data class SendValleVelEmailBody(
        @c_2("machineId") val machineId: Int,
        @c_2("startLocalDate") val startTime: String,
        @c_2("endLocalDate") val endTime: String,
        @c_2("format") val format: String,
        @c_2("message") val message: String,
        @c_2("showWorkTrips") val shouldShowWorkTrips: Boolean,
        @c_2("showPrivateTrips") val shouldShowPrivateTrips: Boolean
    )

    /**
     * Same fields as SendValleVelEmailBody except that the first one is userId instead of
     * machineId.
     */
    data class SendValleVelEmailForUserBody(
        @c_2("userId") val userId: Int,
        @c_2("startLocalDate") val startTime: String,
        @c_2("endLocalDate") val endTime: String,
        @c_2("format") val format: String,
        @c_2("message") val message: String,
        @c_2("showWorkTrips") val shouldShowWorkTrips: Boolean,
        @c_2("showPrivateTrips") val shouldShowPrivateTrips: Boolean
    )

    data class GetDefaultTripTypeBody(
        @c_2("machineId") val machineId: Int
    )

    /**
     * The property tripsType is sent under the key "state", so the two names will not match when
     * searching.
     */
    data class SetDefaultTripTypeBody(
        @c_2("machineId") val machineId: Int,
        @c_2("state") val tripsType: Int
    )

    data class SetUserAsDriverForTripsBody(
        @c_2("tripIds") val tripIds: List<Int>
    )

    /**
     * machineId may be null, but date and both part trip types are required.
     */
    data class EvviTorBody(
        @c_2("tripId") val tripId: Int,
        @c_2("machineId") val machineId: Int?,
        @c_2("date") val date: String,
        @c_2("firstPartTripType") val firstPartTripType: Int,
        @c_2("secondPartTripType") val secondPartTripType: Int
    )

    data class DriversForPeriodBody(
        @c_2("machineId") val machineId: Int,
        @c_2("startLocalDate") val startLocalDate: String,
        @c_2("endLocalDate") val endLocalDate: String
    )
}
