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
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

/**
 * One method per endpoint under the Trips.asmx path. Calls that change trips or projects, except
 * create, return a Boolean, and the three month-period calls return a MonthlyReport.
 */
interface TripsService {

    @o("/ExternalServices/Trips.asmx/GetTripsForMachine")
    fun getTripsForMachine(@a_2 body: GetTripsForMachineBody): Single<List<Trip>>

    @o("/ExternalServices/Trips.asmx/GetTripsForDriver")
    fun getTripsForDriver(@a_2 body: GetTripsForDriverBody): Single<List<Trip>>

    @o("/ExternalServices/Trips.asmx/GetTripsForUser")
    fun getTripsForUser(@a_2 body: GetTripsForUserBody): Single<List<Trip>>

    @o("/ExternalServices/Trips.asmx/GetTripsForMyCar")
    fun getTripsForMyCar(@a_2 body: GetTripsForMyCarBody): Single<List<Trip>>

    /**
     * Takes no request body, unlike most calls here. The results are not narrowed by machine or
     * date from this side.
     */
    @o("/ExternalServices/Trips.asmx/GetTripsWithoutDriver")
    fun getTripsWithoutDriver(): Single<List<Trip>>

    /**
     * Takes no request body. The intentions returned are the same for every caller on this side.
     */
    @o("/ExternalServices/Trips.asmx/GetIntentions")
    fun getIntentions(): Single<List<TripIntention>>

    @o("ExternalServices/Trips.asmx/GetVehicleOverview")
    fun getVehicleOverview(@a_2 body: GetVehicleOverviewBody): Single<List<TripSummary>>

    @o("/ExternalServices/Trips.asmx/GetLastTripsOverview")
    fun getLastTripsOverview(@a_2 body: GetLastTripsOverviewBody): Single<TripSummary2>

    @o("/ExternalServices/Trips.asmx/GetProjects")
    fun getProjects(@a_2 body: GetProjectsBody): Single<List<ProjectInfo>>

    @o("/ExternalServices/Trips.asmx/CreateProject")
    fun createProject(@a_2 body: CreateProjectBody): Single<ProjectInfo>

    @o("/ExternalServices/Trips.asmx/UpdateProject")
    fun updateProject(@a_2 body: UpdateProjectBody): Single<Boolean>

    @o("/ExternalServices/Trips.asmx/GetTripPositions")
    fun getTripPositions(@a_2 body: GetTripPositionsBody): Single<List<TripPosition>>

    @o("/ExternalServices/Trips.asmx/GetEnhancedTripPositions")
    fun getEnhancedTripPositions(@a_2 body: GetEnhancedTripPositionsBody): Single<List<TripPosition>>

    @o("/ExternalServices/Trips.asmx/GetSelsaTix")
    fun getSelsaTix(@a_2 body: GetSelsaTixBody): Single<TripOdometerSummary>

    @o("/ExternalServices/Trips.asmx/GetSelsaTixForUser")
    fun getSelsaTixForUser(@a_2 body: GetSelsaTixForUserBody): Single<TripOdometerSummary>

    @o("/ExternalServices/Trips.asmx/UpdateTrips")
    fun updateTrips(@a_2 body: UpdateTripsBody): Single<Boolean>

    @o("/ExternalServices/Trips.asmx/AttestMonthPeriod")
    fun attestMonthPeriod(@a_2 body: AttestMonthPeriodBody): Single<MonthlyReport>

    @o("/ExternalServices/Trips.asmx/ApproveMonthPeriod")
    fun approveMonthPeriod(@a_2 body: ApproveMonthPeriodBody): Single<MonthlyReport>

    @o("/ExternalServices/Trips.asmx/UnApproveMonthPeriod")
    fun unApproveMonthPeriod(@a_2 body: UnapproveMonthPeriodBody): Single<MonthlyReport>

    @o("/ExternalServices/Trips.asmx/GetApprovePeriodState")
    fun getApprovePeriodState(@a_2 body: GetApprovePeriodStateBody): Single<ApprovalPermissions>

    @o("/ExternalServices/Trips.asmx/GetApproveMonthPeriodOverview")
    fun getApproveMonthPeriodOverview(@a_2 body: GetApproveMonthPeriodOverviewBody): Single<TripOdometerSummary>

    @o("/ExternalServices/Trips.asmx/MergeTrips")
    fun mergeTrips(@a_2 body: MergeTripsBody): Single<Boolean>

    @o("/ExternalServices/Trips.asmx/UndoMerge")
    fun undoMerge(@a_2 body: UndoMergeBody): Single<Boolean>

    @o("/ExternalServices/Trips.asmx/SendValleVelEmail")
    fun sendValleVelEmail(@a_2 body: SendValleVelEmailBody): Single<Boolean>

    @o("/ExternalServices/Trips.asmx/SendValleVelEmailForUser")
    fun sendValleVelEmailForUser(@a_2 body: SendValleVelEmailForUserBody): Single<Boolean>

    @o("/ExternalServices/Trips.asmx/GetDefaultTripType")
    fun getDefaultTripType(@a_2 body: GetDefaultTripTypeBody): Single<UsageType2>

    @o("/ExternalServices/Trips.asmx/SetDefaultTripType")
    fun setDefaultTripType(@a_2 body: SetDefaultTripTypeBody): Single<Boolean>

    @o("/ExternalServices/Trips.asmx/SetUserAsDriverForTrips")
    fun setUserAsDriverForTrips(@a_2 body: SetUserAsDriverForTripsBody): Single<Boolean>

    @o("/ExternalServices/Trips.asmx/EvviTor")
    fun evviTor(@a_2 body: EvviTorBody): Single<Boolean>

    @o("/ExternalServices/Trips.asmx/GetDriversForPeriod")
    fun getDriversForPeriod(@a_2 body: DriversForPeriodBody): Single<List<RentalSummary>>

    // Request Bodies

    data class GetVehicleOverviewBody(
        @SerializedName("startLocalDate") val startTime: String,
        @SerializedName("endLocalDate") val endTime: String,
        @SerializedName("module") val module: String
    )

    /**
     * startTime and endTime go out as "startLocalDate" and "endLocalDate". The same mapping recurs
     * in every body with a date range, except DriversForPeriodBody, which uses the key names as
     * property names.
     */
    data class GetTripsForMachineBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("startLocalDate") val startTime: String,
        @SerializedName("endLocalDate") val endTime: String,
        @SerializedName("module") val module: String
    )

    data class GetTripsForDriverBody(
        @SerializedName("driverId") val driverId: Int,
        @SerializedName("startLocalDate") val startTime: String,
        @SerializedName("endLocalDate") val endTime: String
    )

    data class GetTripsForUserBody(
        @SerializedName("startLocalDate") val startTime: String,
        @SerializedName("endLocalDate") val endTime: String
    )

    data class GetTripsForMyCarBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("startLocalDate") val startTime: String,
        @SerializedName("endLocalDate") val endTime: String
    )

    /**
     * Takes only the machine id, with no date range. The period covered is not set by this
     * request.
     */
    data class GetLastTripsOverviewBody(
        @SerializedName("machineId") val machineId: Int
    )

    /**
     * Only tripId is required. machineId and startDate may be null, so callers can ask by trip
     * alone.
     */
    data class GetTripPositionsBody(
        @SerializedName("tripId") val tripId: Int,
        @SerializedName("machineId") val machineId: Int?,
        @SerializedName("startDate") val startDate: String?
    )

    data class GetEnhancedTripPositionsBody(
        @SerializedName("tripId") val tripId: Int
    )

    /**
     * Each editable value is sent with its own Boolean flag (tripType with isTripTypeUpdated, and
     * so on). Keep each value and its flag together, and give any new field a flag of its own.
     */
    data class UpdateTripsBody(
        @SerializedName("trips") val trips: List<TripInputBody>,
        @SerializedName("tripType") val tripType: Int,
        @SerializedName("isTripTypeUpdated") val isTripTypeUpdated: Boolean,
        @SerializedName("intention") val intention: String,
        @SerializedName("isIntentionUpdated") val isIntentionUpdated: Boolean,
        @SerializedName("approvedState") val isApproved: Boolean,
        @SerializedName("isApprovedStateUpdated") val isApprovedStateUpdated: Boolean,
        @SerializedName("projectId") val projectId: Int?,
        @SerializedName("isProjectIdUpdated") val isProjectIdUpdated: Boolean,
        @SerializedName("ticketId") val ticketId: Int?,
        @SerializedName("isTicketIdUpdated") val isTicketIdUpdated: Boolean,
        @SerializedName("activityId") val activityId: Int?,
        @SerializedName("isActivityIdUpdated") val isActivityIdUpdated: Boolean
    )

    /**
     * Attest, approve and unapprove send the period as "selectedYear" and "selectedMonth". The
     * state, overview and summary bodies use "year" and "month" instead, so the keys must not be
     * made uniform.
     */
    data class AttestMonthPeriodBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("selectedYear") val selectedYear: Int,
        @SerializedName("selectedMonth") val selectedMonth: Int
    )

    /**
     * Same fields as GetApproveMonthPeriodOverviewBody and GetSelsaTixBody, but kept as
     * separate types, one per endpoint.
     */
    data class GetApprovePeriodStateBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("year") val year: Int,
        @SerializedName("month") val month: Int
    )

    data class GetApproveMonthPeriodOverviewBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("year") val year: Int,
        @SerializedName("month") val month: Int
    )

    data class GetSelsaTixBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("year") val year: Int,
        @SerializedName("month") val month: Int
    )

    data class GetSelsaTixForUserBody(
        @SerializedName("userId") val userId: Int,
        @SerializedName("year") val year: Int,
        @SerializedName("month") val month: Int
    )

    /**
     * All three may be null, which allows a request with no search text and no paging values.
     */
    data class GetProjectsBody(
        @SerializedName("searchString") val searchString: String?,
        @SerializedName("pageNumber") val pageNumber: Int?,
        @SerializedName("pageSize") val pageSize: Int?
    )

    data class CreateProjectBody(
        @SerializedName("projectName") val projectName: String
    )

    data class UpdateProjectBody(
        @SerializedName("projectId") val projectId: Int,
        @SerializedName("projectName") val projectName: String
    )

    data class ApproveMonthPeriodBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("selectedYear") val selectedYear: Int,
        @SerializedName("selectedMonth") val selectedMonth: Int
    )

    data class UnapproveMonthPeriodBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("selectedYear") val selectedYear: Int,
        @SerializedName("selectedMonth") val selectedMonth: Int
    )

    /**
     * Takes a list of trip ids, while UndoMergeBody takes one trip id.
     */
    data class MergeTripsBody(
        @SerializedName("tripIds") val tripIds: List<Int>
    )

    data class UndoMergeBody(
        @SerializedName("tripId") val tripId: Int
    )

    data class SendValleVelEmailBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("startLocalDate") val startTime: String,
        @SerializedName("endLocalDate") val endTime: String,
        @SerializedName("format") val format: String,
        @SerializedName("message") val message: String,
        @SerializedName("showWorkTrips") val shouldShowWorkTrips: Boolean,
        @SerializedName("showPrivateTrips") val shouldShowPrivateTrips: Boolean
    )

    /**
     * Same fields as SendValleVelEmailBody except that the first one is userId instead of
     * machineId.
     */
    data class SendValleVelEmailForUserBody(
        @SerializedName("userId") val userId: Int,
        @SerializedName("startLocalDate") val startTime: String,
        @SerializedName("endLocalDate") val endTime: String,
        @SerializedName("format") val format: String,
        @SerializedName("message") val message: String,
        @SerializedName("showWorkTrips") val shouldShowWorkTrips: Boolean,
        @SerializedName("showPrivateTrips") val shouldShowPrivateTrips: Boolean
    )

    data class GetDefaultTripTypeBody(
        @SerializedName("machineId") val machineId: Int
    )

    /**
     * The property tripsType is sent under the key "state", so the two names will not match when
     * searching.
     */
    data class SetDefaultTripTypeBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("state") val tripsType: Int
    )

    data class SetUserAsDriverForTripsBody(
        @SerializedName("tripIds") val tripIds: List<Int>
    )

    /**
     * machineId may be null, but date and both part trip types are required.
     */
    data class EvviTorBody(
        @SerializedName("tripId") val tripId: Int,
        @SerializedName("machineId") val machineId: Int?,
        @SerializedName("date") val date: String,
        @SerializedName("firstPartTripType") val firstPartTripType: Int,
        @SerializedName("secondPartTripType") val secondPartTripType: Int
    )

    data class DriversForPeriodBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("startLocalDate") val startLocalDate: String,
        @SerializedName("endLocalDate") val endLocalDate: String
    )
}
