/*
 * Declares the Retrofit HTTP API for trip data. Every method is a POST to an endpoint under
 * ExternalServices/Trips.asmx. Every method that takes parameters wraps them in exactly one nested
 * data class, passed as the @Body. Gson serializes those classes using their @SerializedName keys,
 * so several Kotlin property names differ from the JSON keys actually sent. Each call returns an
 * RxJava Single that emits one decoded response or an error, and the request goes out only when
 * the Single is subscribed. The interface itself holds no state.
 */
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
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface TripsService {

    @POST("/ExternalServices/Trips.asmx/GetTripsForMachine")
    fun getTripsForMachine(@Body body: GetTripsForMachineBody): Single<List<Trip>>

    @POST("/ExternalServices/Trips.asmx/GetTripsForDriver")
    fun getTripsForDriver(@Body body: GetTripsForDriverBody): Single<List<Trip>>

    @POST("/ExternalServices/Trips.asmx/GetTripsForUser")
    fun getTripsForUser(@Body body: GetTripsForUserBody): Single<List<Trip>>

    @POST("/ExternalServices/Trips.asmx/GetTripsForMyCar")
    fun getTripsForMyCar(@Body body: GetTripsForMyCarBody): Single<List<Trip>>

    /**
     * Takes no arguments, so unlike the other trip queries the request names no machine, driver or
     * date range.
     */
    @POST("/ExternalServices/Trips.asmx/GetTripsWithoutDriver")
    fun getTripsWithoutDriver(): Single<List<Trip>>

    @POST("/ExternalServices/Trips.asmx/GetIntentions")
    fun getIntentions(): Single<List<TripIntention>>

    /**
     * Its body carries only the date range and a module string, with no machineId, and the
     * response is a list of TripSummary rather than Trip.
     */
    @POST("ExternalServices/Trips.asmx/GetVehicleOverview")
    fun getVehicleOverview(@Body body: GetVehicleOverviewBody): Single<List<TripSummary>>

    @POST("/ExternalServices/Trips.asmx/GetLastTripsOverview")
    fun getLastTripsOverview(@Body body: GetLastTripsOverviewBody): Single<TripSummary2>

    @POST("/ExternalServices/Trips.asmx/GetProjects")
    fun getProjects(@Body body: GetProjectsBody): Single<List<ProjectInfo>>

    @POST("/ExternalServices/Trips.asmx/CreateProject")
    fun createProject(@Body body: CreateProjectBody): Single<ProjectInfo>

    /**
     * Answers with a bare Boolean rather than the renamed ProjectInfo that createProject returns.
     */
    @POST("/ExternalServices/Trips.asmx/UpdateProject")
    fun updateProject(@Body body: UpdateProjectBody): Single<Boolean>

    @POST("/ExternalServices/Trips.asmx/GetTripPositions")
    fun getTripPositions(@Body body: GetTripPositionsBody): Single<List<TripPosition>>

    @POST("/ExternalServices/Trips.asmx/GetEnhancedTripPositions")
    fun getEnhancedTripPositions(@Body body: GetEnhancedTripPositionsBody): Single<List<TripPosition>>

    /**
     * getSelsaTix is keyed by machineId and getSelsaTixForUser by userId, but both return
     * TripOdometerSummary, the same type getApproveMonthPeriodOverview returns.
     */
    @POST("/ExternalServices/Trips.asmx/GetSelsaTix")
    fun getSelsaTix(@Body body: GetSelsaTixBody): Single<TripOdometerSummary>

    @POST("/ExternalServices/Trips.asmx/GetSelsaTixForUser")
    fun getSelsaTixForUser(@Body body: GetSelsaTixForUserBody): Single<TripOdometerSummary>

    /**
     * Returns only a Boolean, so the edited trips are not echoed back in the response.
     */
    @POST("/ExternalServices/Trips.asmx/UpdateTrips")
    fun updateTrips(@Body body: UpdateTripsBody): Single<Boolean>

    /**
     * Attest, approve and unapprove all send machineId, selectedYear and selectedMonth, and each
     * answers with a MonthlyReport.
     */
    @POST("/ExternalServices/Trips.asmx/AttestMonthPeriod")
    fun attestMonthPeriod(@Body body: AttestMonthPeriodBody): Single<MonthlyReport>

    @POST("/ExternalServices/Trips.asmx/ApproveMonthPeriod")
    fun approveMonthPeriod(@Body body: ApproveMonthPeriodBody): Single<MonthlyReport>

    @POST("/ExternalServices/Trips.asmx/UnApproveMonthPeriod")
    fun unApproveMonthPeriod(@Body body: UnapproveMonthPeriodBody): Single<MonthlyReport>

    /**
     * The state and overview lookups use the JSON keys year and month, not the selectedYear and
     * selectedMonth keys of the three month-period actions above, so their body classes are not
     * interchangeable.
     */
    @POST("/ExternalServices/Trips.asmx/GetApprovePeriodState")
    fun getApprovePeriodState(@Body body: GetApprovePeriodStateBody): Single<ApprovalPermissions>

    @POST("/ExternalServices/Trips.asmx/GetApproveMonthPeriodOverview")
    fun getApproveMonthPeriodOverview(@Body body: GetApproveMonthPeriodOverviewBody): Single<TripOdometerSummary>

    @POST("/ExternalServices/Trips.asmx/MergeTrips")
    fun mergeTrips(@Body body: MergeTripsBody): Single<Boolean>

    /**
     * Undo takes one tripId, whereas mergeTrips takes a list of them.
     */
    @POST("/ExternalServices/Trips.asmx/UndoMerge")
    fun undoMerge(@Body body: UndoMergeBody): Single<Boolean>

    @POST("/ExternalServices/Trips.asmx/SendValleVelEmail")
    fun sendValleVelEmail(@Body body: SendValleVelEmailBody): Single<Boolean>

    @POST("/ExternalServices/Trips.asmx/SendValleVelEmailForUser")
    fun sendValleVelEmailForUser(@Body body: SendValleVelEmailForUserBody): Single<Boolean>

    @POST("/ExternalServices/Trips.asmx/GetDefaultTripType")
    fun getDefaultTripType(@Body body: GetDefaultTripTypeBody): Single<UsageType2>

    @POST("/ExternalServices/Trips.asmx/SetDefaultTripType")
    fun setDefaultTripType(@Body body: SetDefaultTripTypeBody): Single<Boolean>

    /**
     * The body holds only trip ids, so no user id travels with this request.
     */
    @POST("/ExternalServices/Trips.asmx/SetUserAsDriverForTrips")
    fun setUserAsDriverForTrips(@Body body: SetUserAsDriverForTripsBody): Single<Boolean>

    @POST("/ExternalServices/Trips.asmx/EvviTor")
    fun evviTor(@Body body: EvviTorBody): Single<Boolean>

    @POST("/ExternalServices/Trips.asmx/GetDriversForPeriod")
    fun getDriversForPeriod(@Body body: DriversForPeriodBody): Single<List<RentalSummary>>

    // Request Bodies

    data class GetVehicleOverviewBody(
        @SerializedName("startLocalDate") val startTime: String,
        @SerializedName("endLocalDate") val endTime: String,
        @SerializedName("module") val module: String
    )

    /**
     * Adds module to the machine and date-range fields that GetTripsForMyCarBody has. For example,
     * GetTripsForMachineBody(7, s, e, m) serializes as
     * {"machineId":7,"startLocalDate":s,"endLocalDate":e,"module":m}, with startTime and endTime
     * renamed on the wire.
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

    data class GetLastTripsOverviewBody(
        @SerializedName("machineId") val machineId: Int
    )

    /**
     * Only tripId is required. machineId and startDate are nullable, and whether a null is written
     * as JSON null or left out depends on the Gson setup (Gson omits nulls by default).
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
     * Edits several trips in one request, and each editable value travels with its own
     * is...Updated Boolean. Because tripType, intention and isApproved are non-null, a caller must
     * still supply them when their flag is false. isApproved goes out under the key approvedState.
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
     * Year and month are plain Ints with no range check here, so a value such as month 13 is sent
     * unchanged.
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
     * All three fields are nullable, so a request may carry no search text and no paging values at
     * all.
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
     * The list is serialized in the given order, with any duplicate ids kept as they are.
     */
    data class MergeTripsBody(
        @SerializedName("tripIds") val tripIds: List<Int>
    )

    data class UndoMergeBody(
        @SerializedName("tripId") val tripId: Int
    )

    /**
     * format and message are passed through as free-form strings. The two Kotlin Booleans
     * shouldShowWorkTrips and shouldShowPrivateTrips go out as showWorkTrips and showPrivateTrips.
     */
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
     * The Kotlin property tripsType is serialized under the key state, so the JSON shows
     * {"machineId":…,"state":…}.
     */
    data class SetDefaultTripTypeBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("state") val tripsType: Int
    )

    data class SetUserAsDriverForTripsBody(
        @SerializedName("tripIds") val tripIds: List<Int>
    )

    /**
     * Carries one trip, a date string and two trip-type Ints, firstPartTripType and
     * secondPartTripType. Only machineId is nullable.
     */
    data class EvviTorBody(
        @SerializedName("tripId") val tripId: Int,
        @SerializedName("machineId") val machineId: Int?,
        @SerializedName("date") val date: String,
        @SerializedName("firstPartTripType") val firstPartTripType: Int,
        @SerializedName("secondPartTripType") val secondPartTripType: Int
    )

    /**
     * Unlike the other date-range bodies, its property names already match the JSON keys
     * startLocalDate and endLocalDate. The endpoint answers with a list of RentalSummary.
     */
    data class DriversForPeriodBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("startLocalDate") val startLocalDate: String,
        @SerializedName("endLocalDate") val endLocalDate: String
    )
}
