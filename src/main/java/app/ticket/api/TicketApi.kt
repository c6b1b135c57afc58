/*
 * Declares the ticket operations the app requests from the server, each answered asynchronously.
 * TicketApiClient implements every method by calling one TicketsApi endpoint, and several of these
 * endpoints have names that differ from the method's, such as getSortOptions reading
 * getFaultCodeList. Nullable parameters are allowed because the client replaces them with fixed
 * defaults before sending.
 */
package app.ticket.api

import app.fleet2.FileInfo
import app.fleet2.Priority
import app.fleet2.SortField
import app.fleet2.WorkOrderStatus
import app.ticket.Ticket
import app.ticket.TicketField
import app.ticket.TicketFieldGroup
import app.ticket.TicketWork
import io.reactivex.Single
import java.util.Date

/**
 * Every call returns an Single wrapping the result. TicketApiClient builds a request body for each
 * call and hands it to one TicketsApi endpoint.
 */
interface TicketApi {

    fun getSortOptions(): Single<List<String>>

    fun getSearchKeywords(): Single<List<String>>

    fun getStatuses(): Single<List<TicketFieldGroup>>

    /**
     * In TicketApiClient a null forProjectId is sent as -1, and sortingType and status are sent as
     * their value fields. The other arguments pass through unchanged.
     */
    fun listTickets(
        forProjectId: Int?,
        page: Int,
        pageSize: Int,
        sortingType: SortField,
        sortDescending: Boolean,
        searchKeyWord: String,
        status: WorkOrderStatus
    ): Single<List<Ticket>>

    fun listTicketsForTrip(tripId: Int): Single<List<Ticket>>

    fun removeTicket(ticketTripId: Int): Single<Boolean>

    fun archiveTicket(ticketId: Int): Single<Boolean>

    /**
     * TicketApiClient serves this through the deleteTicketWorks endpoint, and the Int it emits is
     * that endpoint's reply.
     */
    fun countTicketsByIds(ticketTripIds: MutableList<Int>): Single<Int>

    /**
     * This is the only call here that emits the created TicketWork. addTicketRecord takes the same
     * values for an existing work entry and emits only a Boolean.
     */
    fun addTicketLog(
        ticketId: Int,
        hours: Int,
        drivingTimeSec: Int,
        distance: Double,
        note: String,
        performedDate: Date,
        ): Single<TicketWork>

    fun reportFault(
        ticketId: Int,
        faultCode: String,
        functionGroup: String,
        fixingTime: Int
    ): Single<Boolean>

    /**
     * Before sending, nulls are replaced: ids by -1, strings by empty strings, intervalHours by 0,
     * coordinates by 0.0, and dueDate by the current time.
     */
    fun updateTicket(
        ticketId: Int,
        projectId: Int?,
        assignmentExternalId: Int?,
        ticketName: String?,
        invoiceNo: String?,
        performedWork: String?,
        newStatus: WorkOrderStatus,
        priority: Priority,
        dueOnDayFirst: Boolean,
        dueDate: Date?,
        intervalHours: Int?,
        targetAddr: String?,
        latitude: Double?,
        longitude: Double?,
        fieldsList: List<TicketField>,
        filesList: List<FileInfo>
    ): Single<Boolean>

    fun addTicketRecord(
        ticketWorkId: Int,
        hours: Int,
        drivingTimeSec: Int,
        distance: Double,
        note: String,
        performedDate: Date
    ): Single<Boolean>

    fun updateTicketStatuses(
        ticketIds: List<Int>,
        newStatus: WorkOrderStatus
    ): Single<Int>

    fun listTicketsByStatus(projectId: Int?, status: WorkOrderStatus): Single<List<Ticket>>

    /**
     * TicketApiClient serves checkTicket, countOpenTickets and verifyTicket through declineTicket,
     * attestTickets and deleteTicket respectively.
     */
    fun checkTicket(ticketId: Int): Single<Boolean>

    fun createTicket(
        ticketProjectId: Int?,
        assignmentExternalId: Int?,
        ticketName: String?,
        invoiceNo: String?,
        performedWork: String?,
        status: WorkOrderStatus,
        priority: Priority,
        dueOnDayFirst: Boolean,
        dueDate: Date?,
        intervalHours: Int?,
        targetAddr: String?,
        latitude: Double?,
        longitude: Double?,
        templateName: String?,
        fieldsList: List<TicketField>,
        filesList: List<FileInfo>
    ): Single<Ticket>

    fun getTicket(ticketId: Int): Single<Ticket>

    fun countOpenTickets(ticketIds: List<Int>): Single<Int>

    fun verifyTicket(ticketId: Int): Single<Boolean>
}
