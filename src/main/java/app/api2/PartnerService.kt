/*
 * Declares the Retrofit POST calls to the BraroVel partner endpoints: a login check, registration,
 * a month's report state and its reporting, then projects and tickets. Projects and tickets can be
 * read one at a time by externalId, created, listed, or listed for trips in a date range. Each
 * call's JSON body is the matching nested data class. Every body except RegistrationBody carries
 * partnerType and partnerAuthToken. Each call returns an RxJava Single, which runs the request
 * once subscribed and emits the parsed reply or an error.
 */
package app.api2

import app.model.reporting.LoginResponse
import app.model.reporting.ProjectActivityTicket
import app.model.reporting.RegistrationResponse
import app.model.reporting.ReportSettingsState
import app.model.reporting.Ticket
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface PartnerService {

    @POST("/ExternalServices/BraroVel.asmx/VerifyLogin")
    fun verifyLogin(@Body request: VerifyLoginBody): Single<LoginResponse>

    /**
     * Registration sends only the partner type, with no token.
     */
    @POST("/ExternalServices/BraroVel.asmx/Registration")
    fun registration(@Body request: RegistrationBody): Single<RegistrationResponse>


    /**
     * machineId, year and month choose whose report state and for which month.
     */
    @POST("/ExternalServices/BraroVel.asmx/GetReportState")
    fun getReportState(@Body request: GetReportStateBody): Single<ReportSettingsState>

    /**
     * The body matches GetReportStateBody plus tollsType, the only nullable field of these two
     * month calls. The reply is a bare Boolean.
     */
    @POST("/ExternalServices/BraroVel.asmx/ReportPeriodData")
    fun reportPeriodData(@Body request: ReportPeriodDataBody): Single<Boolean>

    // Projects
    @POST("/ExternalServices/BraroVel.asmx/GetProjects")
    fun getProjects(@Body request: GetProjectsBody): Single<List<ProjectActivityTicket>>

    /**
     * Looks up one project by externalId. CreateProject sends the same three fields.
     */
    @POST("/ExternalServices/BraroVel.asmx/GetProject")
    fun getProject(@Body request: GetProjectBody): Single<ProjectActivityTicket>


    @POST("/ExternalServices/BraroVel.asmx/CreateProject")
    fun createProject(@Body request: CreateProjectBody): Single<ProjectActivityTicket>

    /**
     * Tickets mirror the project calls: create, get and get-by-list all key on externalId where
     * one is needed.
     */
    @POST("/ExternalServices/BraroVel.asmx/CreateTicket")
    fun createTicket(@Body request: CreateTicketBody): Single<Ticket>


    @POST("/ExternalServices/BraroVel.asmx/GetTicket")
    fun getTicket(@Body request: GetTicketBody): Single<Ticket>


    @POST("/ExternalServices/BraroVel.asmx/GetTickets")
    fun getTickets(@Body request: GetTicketsBody): Single<List<Ticket>>

    /**
     * The range bounds are sent as strings. offset and limit are nullable, so a caller can leave
     * paging unset.
     */
    @POST("/ExternalServices/BraroVel.asmx/GetTripProjects")
    fun getTripProjects(@Body request: GetTripProjectsBody): Single<List<ProjectActivityTicket>>


    @POST("/ExternalServices/BraroVel.asmx/GetTripTickets")
    fun getTripTickets(@Body request: GetTripTicketsBody): Single<List<Ticket>>

    data class VerifyLoginBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
    )

    data class RegistrationBody(@SerializedName("partnerType") val partnerType: Int,)

    data class GetReportStateBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("year") val year: Int,
        @SerializedName("month") val month: Int,
    )

    data class ReportPeriodDataBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("tollsType") val tollsType: Int?,
        @SerializedName("year") val year: Int,
        @SerializedName("month") val month: Int,
    )

    data class GetProjectsBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
    )

    data class GetProjectBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
        @SerializedName("externalId") val externalId: String,
    )

    data class CreateProjectBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
        @SerializedName("externalId") val externalId: String,
    )

    data class GetTicketsBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
    )

    data class CreateTicketBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
        @SerializedName("externalId") val externalId: String,
    )

    data class GetTicketBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
        @SerializedName("externalId") val externalId: String,
    )

    data class GetTripProjectsBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
        @SerializedName("startDate") val startDate: String,
        @SerializedName("endDate") val endDate: String,
        @SerializedName("offset") val offset: Int?,
        @SerializedName("limit") val limit: Int?,
    )

    data class GetTripTicketsBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
        @SerializedName("startDate") val startDate: String,
        @SerializedName("endDate") val endDate: String,
        @SerializedName("offset") val offset: Int?,
        @SerializedName("limit") val limit: Int?,
    )
}
