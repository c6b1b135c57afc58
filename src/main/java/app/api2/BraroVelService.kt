package app.api2

import app.model.reporting.LoginResponse
import app.model.reporting.ProjectActivityTicket
import app.model.reporting.RegistrationResponse
import app.model.reporting.ReportSettingsState
import app.model.reporting.Ticket
import b30.a_2
import b30.o
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

/**
 * All request bodies except RegistrationBody carry both partnerType and partnerAuthToken, so each
 * of these calls is tied to one partner token.
 */
interface BraroVelService {

    @o("/ExternalServices/BraroVel.asmx/VerifyLogin")
    fun verifyLogin(@a_2 request: VerifyLoginBody): Single<LoginResponse>

    @o("/ExternalServices/BraroVel.asmx/Registration")
    fun registration(@a_2 request: RegistrationBody): Single<RegistrationResponse>


    @o("/ExternalServices/BraroVel.asmx/GetReportState")
    fun getReportState(@a_2 request: GetReportStateBody): Single<ReportSettingsState>

    /**
     * The response here is only a Boolean, so no period data comes back to the caller.
     */
    @o("/ExternalServices/BraroVel.asmx/ReportPeriodData")
    fun reportPeriodData(@a_2 request: ReportPeriodDataBody): Single<Boolean>

    // Projects
    @o("/ExternalServices/BraroVel.asmx/GetProjects")
    fun getProjects(@a_2 request: GetProjectsBody): Single<List<ProjectActivityTicket>>

    @o("/ExternalServices/BraroVel.asmx/GetProject")
    fun getProject(@a_2 request: GetProjectBody): Single<ProjectActivityTicket>


    @o("/ExternalServices/BraroVel.asmx/CreateProject")
    fun createProject(@a_2 request: CreateProjectBody): Single<ProjectActivityTicket>

    @o("/ExternalServices/BraroVel.asmx/CreateTicket")
    fun createTicket(@a_2 request: CreateTicketBody): Single<Ticket>


    @o("/ExternalServices/BraroVel.asmx/GetTicket")
    fun getTicket(@a_2 request: GetTicketBody): Single<Ticket>


    @o("/ExternalServices/BraroVel.asmx/GetTickets")
    fun getTickets(@a_2 request: GetTicketsBody): Single<List<Ticket>>

    @o("/ExternalServices/BraroVel.asmx/GetTripProjects")
    fun getTripProjects(@a_2 request: GetTripProjectsBody): Single<List<ProjectActivityTicket>>


    @o("/ExternalServices/BraroVel.asmx/GetTripTickets")
    fun getTripTickets(@a_2 request: GetTripTicketsBody): Single<List<Ticket>>

    data class VerifyLoginBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
    )

    /**
     * This is the only body with no partnerAuthToken, so registration is sent with partnerType
     * alone.
     */
    data class RegistrationBody(@SerializedName("partnerType") val partnerType: Int,)

    data class GetReportStateBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("year") val year: Int,
        @SerializedName("month") val month: Int,
    )

    /**
     * Same fields as GetReportStateBody plus tollsType, which may be null.
     */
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

    /**
     * Same fields as GetProjectBody, kept as a separate type so one endpoint's body can change
     * without altering the other's.
     */
    data class CreateProjectBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
        @SerializedName("externalId") val externalId: String,
    )

    data class GetTicketsBody(
        @SerializedName("partnerType") val partnerType: Int,
        @SerializedName("partnerAuthToken") val partnerAuthToken: String,
    )

    /**
     * Same fields as GetTicketBody and CreateProjectBody; externalId is a free String that this
     * type does not check.
     */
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

    /**
     * offset and limit may be null, so paging can be left out. The dates are plain strings whose
     * format this type does not check.
     */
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
