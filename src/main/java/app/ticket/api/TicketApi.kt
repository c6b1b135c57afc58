package app.ticket.api

import app.fleet2.FileInfo
import app.fleet2.Priority
import app.fleet2.SortField
import app.fleet2.WorkOrderStatus
import app.ticket.Ticket
import app.ticket.TicketField
import app.ticket.TicketFieldGroup
import app.ticket.TicketWork
import nz.i_2
import java.util.Date

/**
 * Every call returns an i_2 wrapping the result. TicketApiClient builds a request body for each
 * call and hands it to one TicketsApi endpoint.
 */
interface TicketApi {

    fun getSortOptions(): i_2<List<String>>

    fun getSearchKeywords(): i_2<List<String>>

    fun getStatuses(): i_2<List<TicketFieldGroup>>

    fun listTickets(
        forProjectId: Int?,
        page: Int,
        pageSize: Int,
        sortingType: SortField,
        sortDescending: Boolean,
        searchKeyWord: String,
        status: WorkOrderStatus
    ): i_2<List<Ticket>>

    fun listTicketsForTrip(tripId: Int): i_2<List<Ticket>>

    fun removeTicket(ticketTripId: Int): i_2<Boolean>

    fun archiveTicket(ticketId: Int): i_2<Boolean>

    fun countTicketsByIds(ticketTripIds: MutableList<Int>): i_2<Int>

    /**
     * Creates work on the ticket identified by ticketId and returns the new TicketWork.
     * addTicketRecord instead changes an existing one by ticketWorkId and returns only a Boolean.
     */
    fun addTicketLog(
        ticketId: Int,
        hours: Int,
        drivingTimeSec: Int,
        distance: Double,
        note: String,
        performedDate: Date,
        ): i_2<TicketWork>

    fun reportFault(
        ticketId: Int,
        faultCode: String,
        functionGroup: String,
        fixingTime: Int
    ): i_2<Boolean>

    /**
     * Null arguments are replaced as in createTicket, so a cleared field cannot be told apart from
     * an empty or zero value.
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
    ): i_2<Boolean>

    fun addTicketRecord(
        ticketWorkId: Int,
        hours: Int,
        drivingTimeSec: Int,
        distance: Double,
        note: String,
        performedDate: Date
    ): i_2<Boolean>

    fun updateTicketStatuses(
        ticketIds: List<Int>,
        newStatus: WorkOrderStatus
    ): i_2<Int>

    fun listTicketsByStatus(projectId: Int?, status: WorkOrderStatus): i_2<List<Ticket>>

    fun checkTicket(ticketId: Int): i_2<Boolean>

    /**
     * In TicketApiClient, null arguments never reach the request. Ids become -1, text becomes an
     * empty string, intervalHours becomes 0, coordinates become 0.0, and a null dueDate becomes
     * the current time.
     */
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
    ): i_2<Ticket>

    fun getTicket(ticketId: Int): i_2<Ticket>

    fun countOpenTickets(ticketIds: List<Int>): i_2<Int>

    fun verifyTicket(ticketId: Int): i_2<Boolean>
}
